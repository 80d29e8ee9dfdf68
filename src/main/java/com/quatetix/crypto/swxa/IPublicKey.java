package com.quatetix.crypto.swxa;

/**
 * 公钥结构接口定义
 * 
 */
public interface IPublicKey extends IStructure {
}
