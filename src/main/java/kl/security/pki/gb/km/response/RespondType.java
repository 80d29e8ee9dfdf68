/*
 * CHOICE of four INTEGER alternatives (apply, restore, revoke and error) that all share the
 * INTEGER tag, so the chosen alternative is identified by the integer's value, which equals the
 * matching constant. setTypeAndValue keeps the choice and the value consistent when encoding. When
 * decoding, determineContentType reads the value byte straight from the stream, selects the
 * alternative and notifies an optional listener. KMRespond sets that listener to its response
 * list, so the entries decoded later know their type.
 */
package kl.security.pki.gb.km.response;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.AsnObject;
import kl.security.asn1.Choice;
import kl.security.asn1.DecodeStream;
import kl.security.asn1.DecodeTag;
import kl.security.pki.gb.km.IDecoderListener;

/** 
 * 应答类型选择
 *
 */
public class RespondType extends Choice {
    /** 按照国标规定，下列对象数值不可更改
     * 
     */
    public static final int RESPOND_TYPE_UNKNOWN	= -2;
    /**
     * These constants are both the integer values carried in the encoding and the type codes
     * passed to Respond and RespondList.
     */
    public static final int RESPOND_TYPE_APPLY		= 12;
    public static final int RESPOND_TYPE_RESTORE 	= 22;
    public static final int RESPOND_TYPE_REVOKE	= 32;
    public static final int RESPOND_TYPE_ERROR 	= 42;
    
    //申请应答
    private AsnInteger apply = new AsnInteger("apply");
    //恢复密钥应答
    private AsnInteger restore; 
    //注销应答
    private AsnInteger revoke;
    //错误应答
    private AsnInteger error;
    /**
     * KMRespond sets this to its RespondList; while it is null, no one is notified.
     */
    IDecoderListener listener;
    public RespondType(){
        this.addComponent(this.apply);
        this.restore = new AsnInteger("restore");
        this.addComponent(this.restore);
        this.revoke = new AsnInteger("revoke");
        this.addComponent(this.revoke);
        this.error = new AsnInteger("errorpkg");
        this.addComponent(this.error);
        
    }
    public RespondType(String identifier){
        this();
        this.setIdentifier(identifier);
    }
    public AsnInteger getApply(){
        return this.apply;
    }
    public AsnInteger getRestorekey(){
        return this.restore;
    }
    public AsnInteger getRevokekey(){
        return this.revoke;
    }
    public AsnInteger getError(){
        return this.error;
    }
    public int getIntValue(){
    	// Every alternative is an AsnInteger, so this cast holds once an alternative has been
    	// chosen.
    	return ((AsnInteger)getActual()).getIntValue();
    }
    /** 设置应答类型与值一致
     * 
     * @throws Exception 
     */
    public void setTypeAndValue(int value) throws Exception{
        // Example: setTypeAndValue(32) chooses revoke and sets its value to 32; a value outside
        // the four constants, such as -2, throws.
        switch(value){
            case RESPOND_TYPE_APPLY:{
                setActual(getApply());
                getApply().setValue(BigInteger.valueOf(value));
                break;
            }
            case RESPOND_TYPE_RESTORE:{
                setActual(getRestorekey());
                getRestorekey().setValue(BigInteger.valueOf(value));
                break;
            }
            case RESPOND_TYPE_REVOKE:{
                setActual(getRevokekey());
                getRevokekey().setValue(BigInteger.valueOf(value));
                break;
            }
            case RESPOND_TYPE_ERROR:{
                setActual(getError());
                getError().setValue(BigInteger.valueOf(value));
                break;
            }
            default:{
                throw new Exception("不支持的ResponType类型");
            }
        }
    }
    protected AsnObject determineContentType(DecodeTag tag, DecodeStream stream){
        AsnObject type = null;
        byte[] buf = stream.getBytes();
        int offset = stream.getPosition();
        // 类型值位于标签与长度之后的第一个内容字节
        int typeValue = buf[offset + 2];
        int type1 = RESPOND_TYPE_UNKNOWN;
        switch (typeValue){
            case RESPOND_TYPE_APPLY:{
                type = this.getApply();
                type1 = RESPOND_TYPE_APPLY;
                break;
            }
            case RESPOND_TYPE_RESTORE:{
                type = this.getRestorekey();
                type1 = RESPOND_TYPE_RESTORE;
                break;
            }
            case RESPOND_TYPE_REVOKE:{
                type = this.getRevokekey();
                type1 = RESPOND_TYPE_REVOKE;
                break;
            }
            // Any value other than 12, 22 or 32, including 42, selects the error alternative and
            // reports RESPOND_TYPE_ERROR to the listener.
            default:{
                type = this.getError();
                type1 = RESPOND_TYPE_ERROR;
                break;
            }
        }
        if(listener!=null){
            listener.setGbKMMsgType(type1);
        }
        return type;
    }
    public void setListener(IDecoderListener m_listener){
        this.listener = m_listener;
    }   
}
