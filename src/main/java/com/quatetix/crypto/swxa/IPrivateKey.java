package com.quatetix.crypto.swxa;

/**
 * 私钥结构接口定义
 * 
 */
public interface IPrivateKey extends IStructure {
}
