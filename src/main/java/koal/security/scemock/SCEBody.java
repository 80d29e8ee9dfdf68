/*
 * Defines the body of an SCE message as an ASN.1 CHOICE with fifteen alternatives: seven request
 * and reply pairs plus an error reply. The constructor builds one object for each alternative,
 * gives each its own explicit context tag, and registers them with the Choice base in the order of
 * the ASN.1 definition. The getters return those same objects, so a caller fills in or reads an
 * alternative directly through the returned object. SCEMessage places this body after its
 * SCEHeader.
 */
package koal.security.scemock;

import kl.security.asn1.Choice;

/**
 * Body of an SCE message: one request or one reply, each under its own explicit context tag.
 * <p/>
 * <pre>
 *      SCEBody ::= CHOICE {
 *          akr      [0]    ApplyKeyRequest,
 *          akp      [1]    ApplyKeyResponse,
 *          ekr      [2]    ExportKeyRequest,
 *          ekp      [3]    ExportKeyResponse,
 *          shr      [4]    SignHashRequest,
 *          shp      [5]    SignHashResponse,
 *          vhr      [6]    VerifyHashRequest,
 *          vhp      [7]    VerifyHashResponse,
 *          edr      [8]    EncyptDateRequest,
 *          edp      [9]    EncyptDateResponse,
 *          ddr      [10]   DecyptDateRequest,
 *          ddp      [11]   DecyptDateResponse,
 *          dhr      [12]   DigestHashRequest,
 *          dhp      [13]   DigestHashResponse,
 *          error    [14]   SCEErrorMsgContent }
 * </pre>
 */
public class SCEBody extends Choice {

    /**
     * Each field holds one alternative. All of them are created once in the constructor and never
     * reassigned, so every getter call returns the same instance.
     */
    private ApplyKeyRequest m_akr;
    private ApplyKeyResponse m_akp;
    private ExportKeyRequest m_ekr;
    private ExportKeyResponse m_ekp;
    private SignHashRequest m_shr;
    private SignHashResponse m_shp;
    private VerifyHashRequest m_vhr;
    private VerifyHashResponse m_vhp;
    private EncyptDateRequest m_edr;
    private EncyptDateResponse m_edp;
    private DecyptDateRequest m_ddr;
    private DecyptDateResponse m_ddp;
    private DigestHashRequest m_dhr;
    private DigestHashResponse m_dhp;
    private SCEErrorMsgContent m_error;

    /**
     * Standard Constructor
     */
    public SCEBody() {
        super();

        // Context tags count up from 0 in definition order. Each request takes an even number and
        // its reply the next odd one; for example, SignHashRequest is 4 and SignHashResponse is 5.
        // Changing a number breaks decoding of messages encoded with the old numbering.
        m_akr = new ApplyKeyRequest("akr");
        // Every alternative is itself a SEQUENCE, so without distinct context tags each would
        // begin with the same universal tag and a decoder could not tell which one was sent.
        // EXPLICIT wraps the whole SEQUENCE encoding inside the context tag.
        m_akr.setTag(CONTEXT, 0, EXPLICIT, false);
        addComponent(m_akr);

        m_akp = new ApplyKeyResponse("akp");
        m_akp.setTag(CONTEXT, 1, EXPLICIT, false);
        addComponent(m_akp);

        m_ekr = new ExportKeyRequest("ekr");
        m_ekr.setTag(CONTEXT, 2, EXPLICIT, false);
        addComponent(m_ekr);

        m_ekp = new ExportKeyResponse("ekp");
        m_ekp.setTag(CONTEXT, 3, EXPLICIT, false);
        addComponent(m_ekp);

        m_shr = new SignHashRequest("shr");
        m_shr.setTag(CONTEXT, 4, EXPLICIT, false);
        addComponent(m_shr);

        m_shp = new SignHashResponse("shp");
        m_shp.setTag(CONTEXT, 5, EXPLICIT, false);
        addComponent(m_shp);

        m_vhr = new VerifyHashRequest("vhr");
        m_vhr.setTag(CONTEXT, 6, EXPLICIT, false);
        addComponent(m_vhr);

        m_vhp = new VerifyHashResponse("vhp");
        m_vhp.setTag(CONTEXT, 7, EXPLICIT, false);
        addComponent(m_vhp);

        m_edr = new EncyptDateRequest("edr");
        m_edr.setTag(CONTEXT, 8, EXPLICIT, false);
        addComponent(m_edr);

        m_edp = new EncyptDateResponse("edp");
        m_edp.setTag(CONTEXT, 9, EXPLICIT, false);
        addComponent(m_edp);

        m_ddr = new DecyptDateRequest("ddr");
        m_ddr.setTag(CONTEXT, 10, EXPLICIT, false);
        addComponent(m_ddr);

        m_ddp = new DecyptDateResponse("ddp");
        m_ddp.setTag(CONTEXT, 11, EXPLICIT, false);
        addComponent(m_ddp);

        m_dhr = new DigestHashRequest("dhr");
        m_dhr.setTag(CONTEXT, 12, EXPLICIT, false);
        addComponent(m_dhr);

        m_dhp = new DigestHashResponse("dhp");
        m_dhp.setTag(CONTEXT, 13, EXPLICIT, false);
        addComponent(m_dhp);

        // The error alternative takes the last tag, 14, and can appear in place of any expected
        // reply.
        m_error = new SCEErrorMsgContent("error");
        m_error.setTag(CONTEXT, 14, EXPLICIT, false);
        addComponent(m_error);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public SCEBody(String s_) {
        // Calling this() first ensures all fifteen alternatives are registered before the
        // identifier is set on the CHOICE.
        this();
        setIdentifier(s_);
    }

    /**
     * Returns the component object itself rather than a copy, so changes made through it go into
     * this body's encoding.
     */
    public ApplyKeyRequest getAkr() {
        return m_akr;
    }

    public ApplyKeyResponse getAkp() {
        return m_akp;
    }

    public ExportKeyRequest getEkr() {
        return m_ekr;
    }

    public ExportKeyResponse getEkp() {
        return m_ekp;
    }

    public SignHashRequest getShr() {
        return m_shr;
    }

    public SignHashResponse getShp() {
        return m_shp;
    }

    public VerifyHashRequest getVhr() {
        return m_vhr;
    }

    public VerifyHashResponse getVhp() {
        return m_vhp;
    }

    public EncyptDateRequest getEdr() {
        return m_edr;
    }

    public EncyptDateResponse getEdp() {
        return m_edp;
    }

    public DecyptDateRequest getDdr() {
        return m_ddr;
    }

    public DecyptDateResponse getDdp() {
        return m_ddp;
    }

    public DigestHashRequest getDhr() {
        return m_dhr;
    }

    public DigestHashResponse getDhp() {
        return m_dhp;
    }

    public SCEErrorMsgContent getError() {
        return m_error;
    }
}
