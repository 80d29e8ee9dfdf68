/*
 * CHOICE among four response bodies: apply, restore, revoke and error. Apply and restore both use
 * RetKeyRespond, so the tag alone cannot tell them apart. Instead, the caller sets the expected
 * type with setGbMsgType before decoding, and determineContentType picks the alternative from that
 * value, ignoring the tag and the stream. RespondList does this for every entry it decodes.
 */
package kl.security.pki.gb.km.response;

import kl.security.asn1.AsnObject;
import kl.security.asn1.Choice;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.DecodeTag;

/**
 * 应答选择，表示应答的类型可能是下列之一：申请、恢复、注销、错误，对应的类型。
 * 
 */
public class Respond extends Choice {

	/* 申请类型 */
	private RetKeyRespond applyKeyRespond;

	/* 恢复类型 */
	private RetKeyRespond restoreKeyRespond;

	/* 注销类型 */
	private RevokeKeyRespond revokeKeyRespond;

	/* 错误类型 */
	private ErrorPkgRespond errorPkgRepond;

	public Respond() {
		this.applyKeyRespond = new RetKeyRespond("applyKeyRespond");
		addComponent(this.applyKeyRespond);

		this.restoreKeyRespond = new RetKeyRespond("restoreKeyRespond");
		addComponent(this.restoreKeyRespond);

		this.revokeKeyRespond = new RevokeKeyRespond("revokeKeyRespond");
		addComponent(this.revokeKeyRespond);

		this.errorPkgRepond = new ErrorPkgRespond("errorPkgRepond");
		addComponent(this.errorPkgRepond);
	}

	public Respond(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public RetKeyRespond getApplyKeyRespond() {
		return applyKeyRespond;
	}

	public RetKeyRespond getRestoreKeyRespond() {
		return restoreKeyRespond;
	}

	public RevokeKeyRespond getRevokeKeyRespond() {
		return revokeKeyRespond;
	}

	public ErrorPkgRespond getErrorPkgRepond() {
		return errorPkgRepond;
	}

	/**
	 * Call setGbMsgType before decode.
	 */
	int m_type = RespondType.RESPOND_TYPE_UNKNOWN;

	/**
	 * Must be called before decode with one of the RespondType constants; any other value makes
	 * decoding fall back to the error alternative.
	 */
	public void setGbMsgType(int type) {
		m_type = type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see kl.security.asn1.Choice#determineContentType(kl.security.asn1.DecodeTag,
	 * kl.security.asn1.DecodeStream)
	 */
	@Override
	protected AsnObject determineContentType(DecodeTag tag, DecodeStream stream) {
		AsnObject actual = null;
		switch (m_type) {
		case RespondType.RESPOND_TYPE_APPLY:
			actual = getApplyKeyRespond();
			break;
		case RespondType.RESPOND_TYPE_RESTORE:
			actual = getRestoreKeyRespond();
			break;
		case RespondType.RESPOND_TYPE_REVOKE:
			actual = getRevokeKeyRespond();
			break;
		case RespondType.RESPOND_TYPE_ERROR:
			actual = getErrorPkgRepond();
			break;
		default:
			// Unset or unknown types, such as the initial RESPOND_TYPE_UNKNOWN of -2, select the
			// error body and print a console message asking for setGbMsgType.
			actual = getErrorPkgRepond();
			System.out.print("Respond由于其中有相同的类型，要Decode必须为使用setGbMsgType方法它指定类型");
		}
		return actual;
	}

}
