/*
 * Holds a list of Attribute entries and offers builders and readers for five attribute kinds.
 * Authentication info and access identity hold pairs of service and identity names in SvceAuthInfo
 * values; charging identity and group hold string lists inside one IetfAttrSyntax value; role
 * holds one RoleSyntax per name. Each builder checks its input, builds the value objects, wraps
 * them in AttributeValue and appends a new Attribute, except addRole, which extends existing role
 * attributes. Readers scan the list by type identifier. Group and role entries can be removed by
 * clear methods that rebuild the list.
 */
package kl.security.pki.acrmf;

import java.util.ArrayList;
import java.util.List;

import kl.security.asn1.IA5String;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.SequenceOf;
import kl.security.pki.x509.GeneralName;

public class Attributes extends SequenceOf {
    public Attributes() {
        super();

        // Elements decode as Attribute, whose own type listener then picks the value class.
        setComponentClass(Attribute.class);
    }

    public Attributes(String identifier) {
        this();

        setIdentifier(identifier);
    }

    /**
     * 原身份认证信息
     * @param serviceDns
     * @param identityDns
     * @param authinfos
     */
    public void addAuthenticationInfo(GeneralName[] serviceDns, GeneralName[] identityDns,
            OctetString[] authinfos) {
        // Builds one authentication info attribute with one value per index, pairing the i-th
        // service name, identity name and, when present, auth info. All three arrays must be
        // non-empty and of equal length, or a RuntimeException is thrown before anything is
        // appended. Example: two services, two identities and {os, null} give two values, the
        // second without auth info.
        Attribute at = new Attribute("Attribute");
        at.getType().copy(Identifiers.id_aca_authenticationInfo);

        if (serviceDns == null  ||  serviceDns.length < 1)
            throw new RuntimeException("serviceDns's value must existed!");
        if (identityDns == null  ||  identityDns.length < 1)
            throw new RuntimeException("identityDns's value must existed!");
        if (authinfos == null  ||  authinfos.length < 1)
            throw new RuntimeException("authinfos's value must existed!");

        if (serviceDns.length != identityDns.length)
            throw new RuntimeException(
                    "serviceDns's length must equals identityDns'slength!");
        if (serviceDns.length != authinfos.length)
            throw new RuntimeException(
                    "serviceDns's length must equals authinfos'slength!");
        for (int i = 0; i < serviceDns.length; i++) {
            SvceAuthInfo ai = new SvceAuthInfo("SvceAuthInfo");
            ai.getService().copy(serviceDns[i]);
            ai.getIdent().copy(identityDns[i]);
            // A null entry leaves the auth info field unset instead of failing.
            if (authinfos[i] != null)
                ai.getAuthInfo().copy(authinfos[i]);
            AttributeValue atv = new AttributeValue("AttributeValue");
            atv.setActual(ai);

            at.getValues().addComponent(atv, AttributeValue.class);
        }
        // A new attribute is appended even if one of this type already exists, so repeated calls
        // give separate attributes.
        addComponent(at, Attribute.class);
    }

    /**
     * @param serviceDn
     * @param identityDn
     * @param authinfo
     */
    public void addAuthenticationInfo(GeneralName serviceDn, GeneralName identityDn,
            byte[] authinfo) {
        
        // Null or empty bytes become a null OctetString, which the array version skips, so the
        // value carries no auth info.
        OctetString os = null;
        if (authinfo != null && authinfo.length > 0) {
            os = new OctetString();
            os.setValue(authinfo);
        }
        
        addAuthenticationInfo(new GeneralName[] { serviceDn },
                new GeneralName[] { identityDn }, new OctetString[] { os });
    }

    public void addAccessIdentity(GeneralName[] serviceDns, GeneralName[] identityDns) {
        // Builds an access identity attribute by the same pairing as addAuthenticationInfo,
        // without auth info. Both arrays must be non-empty and equally long, or a RuntimeException
        // is thrown.
        Attribute at = new Attribute("Attribute");
        at.getType().copy(Identifiers.id_aca_accessIdentity);

        if (serviceDns == null  ||  serviceDns.length < 1)
            throw new RuntimeException("serviceDns's value must existed!");
        if (identityDns == null  ||  identityDns.length < 1)
            throw new RuntimeException("identityDns's value must existed!");

        if (serviceDns.length != identityDns.length)
            throw new RuntimeException(
                    "serviceDns's length must equals identityDns'slength!");

        for (int i = 0; i < serviceDns.length; i++) {
            SvceAuthInfo ai = new SvceAuthInfo("SvceAuthInfo");
            ai.getService().copy(serviceDns[i]);
            ai.getIdent().copy(identityDns[i]);

            AttributeValue atv = new AttributeValue("AttributeValue");
            atv.setActual(ai);

            at.getValues().addComponent(atv, AttributeValue.class);
        }
        addComponent(at, Attribute.class);
    }

    /**
     * AccessIdentity要求有两个DN
     * @param serviceDn
     * @param identityDn
     */
    public void addAccessIdentity(GeneralName serviceDn, GeneralName identityDn) {
        addAccessIdentity(new GeneralName[] { serviceDn }, new GeneralName[] { identityDn });
    }

    /**
     * 使用rdnName和rdnValue创建identityDn，serviceDn为CN=AllService
     * @param rdnName
     * @param rdnValue
     */
    public void addAccessIdentityRDN(String rdnName, String rdnValue) {
        // The service name here is the fixed directory name CN=AllService, and the identity is a
        // single RDN built from rdnName and rdnValue with UTF8String encoding.
        GeneralName serviceDn = new GeneralName("serviceDn");
        // setActual makes the directory name the active alternative of the GeneralName before it
        // is filled; getAccessIdentityRDNValue later reads the identity back through
        // getDirectoryName.
        serviceDn.setActual(serviceDn.getDirectoryName());
        serviceDn.getDirectoryName().addRDNs("CN=AllService");

        GeneralName identityDn = new GeneralName("identityDn");
        identityDn.setActual(identityDn.getDirectoryName());
        identityDn.getDirectoryName().addRDN(rdnName, rdnValue, "UTF8String");

        addAccessIdentity(serviceDn, identityDn);
    }
    
    /**
     * 使用rdns（CN=example,OU=unit）创建identityDn，serviceDn为CN=AllService
     * @param rdns
     */
    public void addAccessIdentityRDNS(String rdns) {
        GeneralName serviceDn = new GeneralName("serviceDn");
        serviceDn.setActual(serviceDn.getDirectoryName());
        serviceDn.getDirectoryName().addRDNs("CN=AllService");

        GeneralName identityDn = new GeneralName("identityDn");
        identityDn.setActual(identityDn.getDirectoryName());
        // Unlike the fixed service name, the identity RDNs are given the UTF8String encoding.
        identityDn.getDirectoryName().addRDNs(rdns, "UTF8String");

        addAccessIdentity(serviceDn, identityDn);
    }

    /**
     * Both names are built from RDN strings, each with UTF8String encoding, so the service is not
     * fixed to CN=AllService.
     */
    public void addAccessIdentityRDNS(String serviceRdns, String identityRdns) {
        GeneralName serviceDn = new GeneralName("serviceDn");
        serviceDn.setActual(serviceDn.getDirectoryName());
        serviceDn.getDirectoryName().addRDNs(serviceRdns, "UTF8String");

        GeneralName identityDn = new GeneralName("identityDn");
        identityDn.setActual(identityDn.getDirectoryName());
        identityDn.getDirectoryName().addRDNs(identityRdns, "UTF8String");

        addAccessIdentity(serviceDn, identityDn);
    }

    /**
     * Returns one row per value, with the service name in column 0 and the identity name in column
     * 1, or null when no access identity attribute exists. If several such attributes exist, each
     * one replaces the array, so the rows of the last one are returned.
     */
    public GeneralName[][] getAccessIdentity() {
        GeneralName[][] ais = null;

        for (int i = 0; i < getComponentCount(); i++) {
            Attribute at = (Attribute) getComponent(i);
            if (at.getType().equals(Identifiers.id_aca_accessIdentity)) {
                int num = at.getValues().getComponentCount();
                ais = new GeneralName[num][2];
                for (int j = 0; j < num; j++) {
                    // decoded values are bare SvceAuthInfo, built ones are wrapped in AttributeValue
                    Object object = at.getValues().getComponent(j);
                    SvceAuthInfo ai = null;
                    if (object instanceof AttributeValue) {
                        AttributeValue atv = (AttributeValue) object;
                        ai = (SvceAuthInfo) atv.getActual();
                    } else
                        ai = (SvceAuthInfo) object;
                    ais[j][0] = ai.getService();
                    ais[j][1] = ai.getIdent();
                }
            }
        }
        return ais;
    }

    /**
     * 获取第一个identityDn中指定的rdn的值
     * @param rdnName, like OU
     * @return e.g. Shanghai
     */
    public String getAccessIdentityRDNValue(String rdnName) {
        // Only the identity name of the first pair is consulted; any further pairs are ignored,
        // and null is returned when there is no access identity.
        GeneralName[][] ais = getAccessIdentity();
        if (ais == null || ais.length <= 0)
            return null;

        GeneralName gn = ais[0][1];
        return gn.getDirectoryName().getRDNValue(rdnName);
    }

    /**
     * All strings go into a single IetfAttrSyntax, so the attribute has exactly one AttributeValue
     * holding the whole list. A null or empty array throws before anything is appended, and each
     * call appends a new attribute.
     */
    public void addChargingIdentity(String[] values) {
        Attribute at = new Attribute("Attribute");
        at.getType().copy(Identifiers.id_aca_chargingIdentity);

        IetfAttrSyntax ia = new IetfAttrSyntax("IetfAttrSyntax");
        
        if (values == null || values.length < 1)
            throw new RuntimeException("ChargingIdentity's value must existed!");
        
        for (int i = 0; i < values.length; i++) {
            IetfAttrSyntaxSingleValue iav = new IetfAttrSyntaxSingleValue();
            // The string alternative is selected before its value is set.
            iav.setActual(iav.getString());
            iav.getString().setValue(values[i]);

            ia.getValues().addComponent(iav);
        }

        AttributeValue atv = new AttributeValue("AttributeValue");
        atv.setActual(ia);
        
        at.getValues().addComponent(atv, AttributeValue.class);
        addComponent(at, Attribute.class);
    }

    public void addChargingIdentity(String value) {
        addChargingIdentity(new String[] { value });
    }
    
    /**
     * Reads only the first value of each charging identity attribute, cast to an AttributeValue
     * wrapping IetfAttrSyntax, and returns its strings in order. The result is null when there is
     * none; when several attributes match, the last one wins.
     */
    public String[] getChargingIdentity() {
        String[] gns = null;

        for (int i = 0; i < getComponentCount(); i++) {
            Attribute at = (Attribute) getComponent(i);
            if (at.getType().equals(Identifiers.id_aca_chargingIdentity)) {
                AttributeValue atv = (AttributeValue) (at.getValues())
                        .getComponent(0);
                IetfAttrSyntax ia = (IetfAttrSyntax) atv.getActual();
                int num = ia.getValues().getComponentCount();
                gns = new String[num];
                for (int j = 0; j < num; j++) {
                    IetfAttrSyntaxSingleValue iav = (IetfAttrSyntaxSingleValue) ia
                            .getValues().getComponent(j);
                    gns[j] = iav.getString().toString();
                }
            }
        }
        return gns;
    }
    
    /**
     * Built the same way as addChargingIdentity, with one IetfAttrSyntax holding every string. A
     * new group attribute is appended on every call, so clearGroup is needed to replace the groups
     * instead of adding to them.
     */
    public void addGroup(String[] values) {
        if (values == null || values.length < 1)
            throw new RuntimeException("Group's value must existed!");
        
        Attribute at = new Attribute("Attribute");
        at.getType().copy(Identifiers.id_aca_group);

        IetfAttrSyntax ia = new IetfAttrSyntax("IetfAttrSyntax");
        
        if (values == null || values.length < 1)
            throw new RuntimeException("ChargingIdentity's value must existed!");
        
        for (int i = 0; i < values.length; i++) {
            IetfAttrSyntaxSingleValue iav = new IetfAttrSyntaxSingleValue();
            iav.setActual(iav.getString());
            iav.getString().setValue(values[i]);

            ia.getValues().addComponent(iav);
        }

        AttributeValue atv = new AttributeValue("AttributeValue");
        atv.setActual(ia);
        
        at.getValues().addComponent(atv, AttributeValue.class);
        addComponent(at, Attribute.class);
    }
    
    public void addGroup(String value) {
        addGroup(new String[] { value });
    }
    
    /**
     * Follows the same reading rules as getChargingIdentity, for the group type: first value only,
     * last matching attribute wins, null when absent.
     */
    public String[] getGroup() {
        String[] gns = null;

        for (int i = 0; i < getComponentCount(); i++) {
            Attribute at = (Attribute) getComponent(i);
            if (at.getType().equals(Identifiers.id_aca_group)) {
                AttributeValue atv = (AttributeValue) (at.getValues())
                        .getComponent(0);
                
                IetfAttrSyntax ia = (IetfAttrSyntax) atv.getActual();
                int num = ia.getValues().getComponentCount();
                gns = new String[num];
                for (int j = 0; j < num; j++) {
                    IetfAttrSyntaxSingleValue iav = (IetfAttrSyntaxSingleValue) ia
                            .getValues().getComponent(j);
                    gns[j] = iav.getString().toString();
                }
            }
        }
        return gns;
    }

    public void clearGroup() {
        clearAttributes(Identifiers.id_aca_group);
    }
    
    /**
     * Unlike the other builders, adds each name as its own RoleSyntax value to every existing role
     * attribute, and creates a new role attribute only when none exists. Example: with one role
     * attribute holding admin, adding {"user","audit"} leaves one attribute with three values.
     */
    public void addRole(IA5String[] roleNames) {
        if (roleNames == null  ||  roleNames.length < 1)
            throw new RuntimeException("RoleNames's value must existed!");
        
        boolean existed = false;
        for (int i = 0; i < getComponentCount(); i++) {
            Attribute at = (Attribute) getComponent(i);
            if (at.getType().equals(Identifiers.id_at_role)) {
                for (int j = 0; j < roleNames.length; j++) {
                    AttributeValue atv = createRoleSyntaxAttributeValue(roleNames[j]);
                    
                    at.getValues().addComponent(atv, AttributeValue.class);
                }
                existed = true;
            }
        }
        
        if (!existed) {
            Attribute at = new Attribute("Attribute");
            at.getType().copy(Identifiers.id_at_role);
            
            for (int i = 0; i < roleNames.length; i++) {
                AttributeValue atv = createRoleSyntaxAttributeValue(roleNames[i]);
                
                at.getValues().addComponent(atv, AttributeValue.class);
            }
            
            addComponent(at, Attribute.class);
        }
    }

    public void addRole(IA5String roleName) {
        addRole(new IA5String[] { roleName });
    }
    
    public void addRole(String strRoleName) {
        IA5String roleName = new IA5String();
        roleName.setValue(strRoleName);
        
        addRole(roleName);
    }
    
    public void addRole(String[] strRoleNames) {
        if (strRoleNames == null  ||  strRoleNames.length < 1)
            throw new RuntimeException("strRoleNames's value must existed!");

        // Converts every string to an IA5String first, so that one call to the array version adds
        // all names together.
        IA5String roleNames[] = new IA5String[strRoleNames.length];
        for (int i = 0; i < strRoleNames.length; i++) {
            roleNames[i] = new IA5String();
            roleNames[i].setValue(strRoleNames[i]);
        }
        
        addRole(roleNames);
    }
    
    /**
     * Stores the role name as the URI alternative of the RoleSyntax role name, which getRole reads
     * back through toString.
     */
    private AttributeValue createRoleSyntaxAttributeValue(IA5String roleName) {
        RoleSyntax rs = new RoleSyntax("RoleSyntax");
        
        rs.getRoleName().setActual(rs.getRoleName().getUniformResourceIdentifier());
        rs.getRoleName().getUniformResourceIdentifier().copy(roleName);
        
        AttributeValue atv = new AttributeValue("AttributeValue");
        atv.setActual(rs);
        
        return atv;
    }
    
    /**
     * Collects names from all role attributes in list order, accepting both bare decoded
     * RoleSyntax values and AttributeValue wrappers from the builders. Returns an empty array, not
     * null, when there are none.
     */
    public String[] getRole() {
        List gnlist = new ArrayList();
        
        for (int i = 0; i < getComponentCount(); i++) {
            Attribute at = (Attribute) getComponent(i);
            if (at.getType().equals(Identifiers.id_at_role)) {
                for (int j = 0; j < at.getValues().getComponentCount(); j++) {
                    Object obj = at.getValues().getComponent(j);
                    RoleSyntax rs = null;
                    if (obj instanceof RoleSyntax)
                        rs = (RoleSyntax) obj;
                    else {
                        AttributeValue atv = (AttributeValue) (at.getValues())
                                .getComponent(j);
                        rs = (RoleSyntax) atv.getActual();
                    }
                        
                    gnlist.add(rs.getRoleName().getUniformResourceIdentifier().toString());
                }
            }
        }
        
        return (String[]) gnlist.toArray(new String[0]);
    }
    
    /**
     * Removes every role attribute, so a following addRole creates a fresh one instead of
     * extending the old values.
     */
    public void clearRole() {
        clearAttributes(Identifiers.id_at_role);
    }

    /**
     * Takes a snapshot first because clearComponents empties this list. Every attribute of
     * another type is then added back in its original order.
     */
    private void clearAttributes(ObjectIdentifier type) {
        Attributes tmp = new Attributes();
        tmp.copy(this);
        
        clearComponents();
        for (int i = 0; i < tmp.getComponentCount(); i++) {
            Attribute at = (Attribute) tmp.getComponent(i);
            if (!at.getType().equals(type))
                addComponent(at, Attribute.class);
        }        
    }
}
