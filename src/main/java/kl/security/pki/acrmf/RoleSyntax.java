/*
 * Models a SEQUENCE of a role authority under explicit context tag [0] and a role name under
 * explicit context tag [1]. The getters return the live components, so callers read or fill them
 * in place.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.GeneralName;
import kl.security.pki.x509.GeneralNames;

/**
 * RoleSyntax: role authority and role name.
 */
public class RoleSyntax extends Sequence {

	/**
	 * This field is created at its declaration, so it already exists when the constructor sets its
	 * tag.
	 */
	private GeneralNames roleAuthority = new GeneralNames("roleAuthority");
	private GeneralName roleName;

	public RoleSyntax(){

		//roleAuthority [0] GeneralNames
		roleAuthority.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(roleAuthority);
		
		//roleName [1] GeneralName
		this.roleName = new GeneralName("roleName"); 
		this.roleName.setTag(CONTEXT, 1, EXPLICIT, false);
		addComponent(this.roleName);
	}

	public RoleSyntax(String id_){
		this();
		setIdentifier(id_);
	}

	public GeneralNames getRoleAuthority(){
		return this.roleAuthority;
	}

	public GeneralName  getRoleName(){
		return this.roleName;
	}
}
