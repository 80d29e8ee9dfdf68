package kl.crypto.ec.KeyDerivationFunction;

/**
 * 密钥派生函数
 *
 */
public interface DerivationFunction
{
}
