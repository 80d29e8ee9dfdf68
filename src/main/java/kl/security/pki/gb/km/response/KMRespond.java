/*
 * Signed key-management response. The constructor installs a TBSRespond as the GBSIGNED
 * to-be-signed body, and every getter reaches into that body. TBSRespond lays out, in this order,
 * the version, entity name, response type, response list, response time, an explicitly tagged
 * proof and a task tag. It also links the response type to the response list, so the type decoded
 * first tells the list how to decode each entry.
 */
package kl.security.pki.gb.km.response;

import kl.security.asn1.Sequence;
import kl.security.pki.gb.km.EntName;
import kl.security.pki.gb.km.TaskTag;
import kl.security.pki.x509.GBSIGNED;
import kl.security.pki.x509.Version;

/**
 * 密钥管理应答结构
 * 
 */
public class KMRespond extends GBSIGNED {
	public class TBSRespond extends Sequence {
		/* 版本号 */
		private Version mVersion = new Version("version");

		/* 主题ID：所有者的DN信息 */
		private EntName entName;

		/* 应答类型 */
		private RespondType respondType;

		/* 应答数据 */
		private RespondList respondlist;

		/* 应答时间 */
		private RespondTime respondTime;

		/* 应答证明 */
		private RespondProof respondProof;

		/* 任务ID */
		private TaskTag taskTag;

		public TBSRespond() {
			addComponent(this.mVersion);

			this.entName = new EntName("entName");
			addComponent(this.entName);

			this.respondType = new RespondType("respondType");
			addComponent(this.respondType);

			this.respondlist = new RespondList("respondlist");
			addComponent(this.respondlist);

			this.respondTime = new RespondTime("respondTime");
			addComponent(this.respondTime);

			this.respondProof = new RespondProof("respondProof");
			this.respondProof.setTag(CONTEXT, 0, EXPLICIT, true);
			addComponent(this.respondProof);

			this.taskTag = new TaskTag("taskNO");
			this.taskTag.setTag(CONTEXT, 1, EXPLICIT, true);
			addComponent(this.taskTag);

			// This works during decoding only because respondType is added before respondlist.
			// When RespondType picks its alternative, it calls setGbKMMsgType on the list, which
			// passes the type to each Respond it creates.
			this.respondType.setListener(this.respondlist);
		}

		public TBSRespond(String identifier) {
			this();
			setIdentifier(identifier);
		}
	}

	public KMRespond() {
		setToBeSigned(new TBSRespond("tbs"));
	}

	public KMRespond(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public Version getVersion() {
		// Each getter casts the to-be-signed body, so it relies on that body still being the
		// TBSRespond set in the constructor.
		return ((TBSRespond) getToBeSigned()).mVersion;
	}

	public EntName getCaName() {
		return ((TBSRespond) getToBeSigned()).entName;
	}

	public TaskTag getTaskTag() {
		return ((TBSRespond) getToBeSigned()).taskTag;
	}

	public RespondType getRespondType() {
		return ((TBSRespond) getToBeSigned()).respondType;
	}

	public RespondList getRespondList() {
		return ((TBSRespond) getToBeSigned()).respondlist;
	}

	/**
	 * Returns the same respondlist object as getRespondList.
	 */
	public RespondList getRequestList() {
		return ((TBSRespond) getToBeSigned()).respondlist;
	}

	public RespondTime getRespondTime() {
		return ((TBSRespond) getToBeSigned()).respondTime;
	}

	public RespondProof getRequestProof() {
		return ((TBSRespond) getToBeSigned()).respondProof;
	}
}
