package kl.security.utils.rsa;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Padding 기법
 */
public interface Padding {

    /**
     * 원본 메시지를 전달하여 KeySize에 맞게 Padding하는 함수
     *
     * @param message   원본 메시지
     * @return 패딩 처리된 메시지
     */
    byte[] encode(byte[] message, int blockType) throws IllegalBlockSizeException;


    /**
     * 패딩 처리된 메시지를 전달하여 원본 메시지를 복구하는 함수
     *
     * @param encoded 패딩 처리된 메시지
     * @return 원본 메시지
     */
    byte[] decode(byte[] encoded) throws BadPaddingException;
}
