package kl.security.pki.x509;

import kl.security.asn1.Sequence;

/**
 * Sequence of an optional NoticeReference and an optional DisplayText, in that order. Both are
 * created during construction and never reassigned, so the getters never return null.
 */
public class UserNotice extends Sequence {
    
    private NoticeReference noticeRef;
    private DisplayText explicitText = new DisplayText("explicitText");
    
    public UserNotice() {
        noticeRef = new NoticeReference("noticeRef");
        noticeRef.setOptional(true);
        addComponent(noticeRef);
        
        explicitText.setOptional(true);
        addComponent(explicitText);
    }
    
    public UserNotice(String identifier) {
        this();
        setIdentifier(identifier);
    }
    
    /**
     * @return Returns the noticeRef.
     */
    public NoticeReference getNoticeRef() {
        return noticeRef;
    }
    
    /**
     * @return Returns explicitText.
     */
    public DisplayText getExplicitText() {
        return explicitText;
    }

}
