/*
 * UTF-8 string whose text is a list of tagged entries, parsed on demand into GeneralName objects
 * keyed by tag. getNameValue calls load only when getValue returns a different String object from
 * the one last parsed, and it caches the result in m_nameTable and m_value.
 */
package kl.security.pki.crmf;

import java.util.Hashtable;
import java.util.StringTokenizer;

import kl.security.asn1.UTF8String;
import kl.security.pki.x509.GeneralName;

public class UTF8Pairs extends UTF8String
{
	public final static String NAME_VERSION = "version";
	public final static String NAME_CORP_COMPANY = "corp_company";
	public final static String NAME_ORG_UNIT = "org_unit";
	public final static String NAME_JOBTITLE = "jobTitle";
	public final static String NAME_ISSUERNAME = "issuerName";
	public final static String NAME_SUBJECTNAME = "subjectName";
	public final static String NAME_VALIDITY = "validity";
	public final static String NAME_EXTENSION = "extension";
	private Hashtable m_nameTable;
	private String m_value;

	public UTF8Pairs()
	{

	}

	public UTF8Pairs(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

	public GeneralName getNameValue(String p_name)
	{
		String newValue = (String) getValue();
		// This compares references, so an equal string held in a new object still triggers a
		// reparse, and the first call always parses because m_value starts null.
		if (m_value == null || m_value != newValue)
		{
			load(newValue);
			m_value = newValue;
		}
		// Returns null when no entry has that tag; if a tag repeats, the last entry wins because
		// put replaces the earlier one.
		return (GeneralName) m_nameTable.get(p_name);
	}

	/**
	 * 解析格式：每项以 "%" 分隔，项内为 tag "?" 值；
	 * 值以 "X" 开头时，其后的内容按目录名的 RDN 解析
	 */
	private void load(String p_value)
	{
		// Empty tokens between adjacent % signs are skipped; "subjectName?XCN=a%issuerName?XCN=b"
		// yields two tokens.
		StringTokenizer pairs = new StringTokenizer(p_value, "%", false);
		m_nameTable = new Hashtable();
		while (pairs.hasMoreTokens())
		{
			String pairStr = pairs.nextToken();
			// A token without ? gives -1 here, and substring then throws
			// StringIndexOutOfBoundsException; a token ending right at ? throws at charAt(1).
			int index = pairStr.indexOf("?");
			String tag = pairStr.substring(0, index);
			// Keeps the leading ?, so charAt(1) is the first character of the value;
			// "subjectName?XCN=a" gives "?XCN=a", and the RDN text becomes "CN=a".
			String nextPairStr = pairStr.substring(index);
			GeneralName gn = new GeneralName(tag);
			if (nextPairStr.charAt(1) == 'X') //X 格式按目录名解析
			{
				// Selects the directory-name alternative before adding RDNs to it.
				gn.setActual(gn.getDirectoryName());
				gn.getDirectoryName().addRDNs(nextPairStr.substring(2));
			} 
				
				else if (nextPairStr.charAt(0) == 'O'|| nextPairStr.charAt(0) == 'E'|| nextPairStr.charAt(0) == 'I'|| nextPairStr.charAt(0) == 'U'|| nextPairStr.charAt(0) == 'U')
					{
				}
			
			m_nameTable.put(pairStr.substring(0, index), gn);
		}
	}

}
