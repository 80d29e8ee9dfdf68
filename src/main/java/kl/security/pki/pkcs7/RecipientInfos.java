/*
 * A CHOICE whose two alternatives, a SET OF and a SEQUENCE OF, both hold RecipientInfo elements. A
 * caller picks one with setActual, as setEncPrvKeyValue does for the set form.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.Choice;
import kl.security.asn1.SequenceOf;
import kl.security.asn1.SetOf;

/** RecipientInfos (PKCS#7) */
public class RecipientInfos extends Choice {

	private SetOf mSetofRecipientInfos = new SetOf("mSetofRecipientInfos");

	private SequenceOf mSeqenceofRecipientInfos;

	public RecipientInfos() {
		mSetofRecipientInfos.setComponentClass(RecipientInfo.class);
		addComponent(mSetofRecipientInfos);

		mSeqenceofRecipientInfos = new SequenceOf("mSeqenceofRecipientInfos");
		mSeqenceofRecipientInfos.setComponentClass(RecipientInfo.class);
		addComponent(mSeqenceofRecipientInfos);
	}

	public SetOf getSetofRecipientInfos() {
		return mSetofRecipientInfos;
	}

	public SequenceOf getSeqenceofRecipientInfos() {
		return mSeqenceofRecipientInfos;
	}

}
