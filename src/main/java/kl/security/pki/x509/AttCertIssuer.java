package kl.security.pki.x509;

import kl.security.asn1.Choice;

public class AttCertIssuer extends Choice
{
	private GeneralNames m_v1Form
		= new GeneralNames( "GeneralNames" );
	
	private V2Form m_v2Form;
	
	public AttCertIssuer()
	{
		this.addComponent( m_v1Form );
		
		m_v2Form = new V2Form( "V2Form" );
		// Context class, tag number 0, so the v2Form alternative is told apart from the v1Form
		// GeneralNames.
		m_v2Form.setTag
			( CONTEXT,
			  0,
			  IMPLICIT,
			  false );
		this.addComponent( m_v2Form );
	}

	public AttCertIssuer( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
	
	public GeneralNames getV1Form()
	{
		return m_v1Form;
	}
	
	public V2Form getV2Form()
	{
		return m_v2Form;
	}
}
