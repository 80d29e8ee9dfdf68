/*
 * Defines the fixed set of encryption-device error codes as enum constants. Each constant pairs a
 * negative int code with a Chinese description, and 0 means success. The codes fall into blocks:
 * -14000s for general and per-device errors, -50000s for WCS errors and -60000s for KL_WCS errors.
 * valueOf(int) turns a numeric code back into a constant, but only for a small subset of codes.
 * The toEmException overloads wrap a constant in a new EMException so callers can throw it.
 */
package koal.common.emengine;

/**
 * @Description: 设备公用异常枚举类
 */
@SuppressWarnings("all")
public enum ErrorCode {
    /**
     * 默认错误，该类厂商的错误代码还没有分类到下面
     */
    EM_OK(0, "操作成功"),
    /**
     * One of only two constants in the -14000s that valueOf(int) maps back from its code; the
     * other codes in this block make that method throw.
     */
    EM_UNKNOWN_ERROR(-14000, "未知加密设备错误"),

    /**
     * 初始化错误，设备鉴权错误
     */
    EM_UNKNOW_DEVICE(-14001, "不支持的加密设备"),
    EM_NO_SUCH_ALGO(-14002, "不支持的算法"),

    /**
     * ca其他问题
     */
    EM_NOT_SUPPORTED_FUNCTION(-14003, "该功能不被支持"),
    EM_LACK_PROVIDER(-14004, "Provide未正确加载"),
    /**
     * The sequence skips -14005, so no constant has that code.
     */
    EM_NO_SUCH_KEYSIZE(-14006, "不支持的密钥长度"),
    EM_SIGN_FAIL(-14007, "签名失败"),
    EM_ASN_ENCODE_ERR(-14008, "ASN运算编码失败"),
    EM_NO_SUCH_KEYTYPE(-14009, "不支持的密钥类型"),
    EM_SYMMETRIC_RUN_FAIL(-14010, "对称运算失败"),
    EM_GEN_SYMMETRIC_KEY_FAIL(-14011, "生成对称密钥失败"),
    EM_PARAM_NULL(-14012, "传入的参数为空"),
    EM_PARAM_ERROR(-14013, "传入的参数错误"),
    EM_PADDING_ERROR(-14014, "补码异常"),

    EM_WRONG_SIG_RESULT(-14015, "不能识别的签名结果"),
    EM_WRONG_PUB_ENC_RESULT(-14016, "不能识别的公钥加密结果"),
    EM_LACK_SM3_HASH_ID(-14017, "初始化时未设定签名时计算SM3摘要的ID值"),
    EM_CBC_NOT_OR_BAD_IV(-14018, "没有初始化IV或指定了错误的IV"),
    EM_PUB_ENC_ERROR(-14019, "公钥加密失败"),
    EM_PRV_DEC_ERROR(-14020, "私钥解密失败"),
    EM_PUB_VERIFY_ERROR(-14021, "公钥验签失败"),
    EM_PRV_SIGN_ERROR(-14022, "私钥签名失败"),

    /**
     * 整个加密机要求的公用错误，连接错误，IO错误
     */
    EM_NOT_INIT(-14081, "加密机尚未初始化"),
    EM_OPEN_ERROR(-14082, "连接加密机出错"),
    EM_COMMUNICATE_ERROR(-14083, "加密机通讯异常"),
    EM_RETURN_ERROR(-14084, "加密机返回错误响应"),

    EM_GET_KEY_PAIR(-14085, "获取加密机密钥对失败"),
    EM_KEY_PAIR_NOT_FOUND(-14086, "无法从加密机找到密钥对"),
    /**
     * The sequence jumps from -14086 to -14091, so codes -14087 to -14090 are unused.
     */
    EM_SCE_DECODE_FAIL(-14091, "无法解析SCE消息"),

    /**
     * SJY15厂商错误
     */
    KE_EM_UnKnowError_SJY15(-14100, "SJY15加密机未知错误"),
    /**
     * The SJY15 group starts at -14100 and skips -14104.
     */
    KE_EM_GenWK_SJY15(-14101, "SJY15加密机产生工作密钥错误"),
    KE_EM_ExportRootRSADerEncodePubKey_SJY15(-14102, "SJY15加密机导出根证书错误"),
    KE_EM_PrivateKeyOperation_SJY15(-14103, "SJY15加密机私钥操作出错"),
    KE_EM_ERROR_KEY_LENGTH_SJY15(-14105, "SJY15加密机SSF33密钥长度出错"),

    /**
     * SJY42厂商错误
     */
    KM_EM_NOT_SUPPORTED_SJY42(-14201, "SJY42加密机不支持该操作"),
    KM_EM_ARGUES_ILLEGAL(-14202, "参数不符合密码设备要求"),


    /**
     * KM卡厂商错误
     */
    KM_EM_PRVKEY_ENCODE_DECODE_FAILED(-14290, "私钥编码/解码失败"),
    KM_EM_DECRYPT_WITH_PUBKEY_FAILED(-14291, "使用加密机的公钥解密数据失败"),
    KM_EM_SHA1_NOT_SUPPORTED(-14292, "不支持SHA1摘要算法"),
    KM_EM_ENCRYPT_WITH_PRVKEY_FAILED(-14293, "使用加密机的私钥加密数据失败"),
    KM_EM_NONE_KEY_PAIR_LOADED(-14294, "加载密钥库失败，加密机不存在任何密钥对"),
    KM_EM_PUBKEY_ENCODE_DECODE_FAILED(-14295, "公钥编码/解码失败"),

    /**
     * 加密机共同错误
     */
    KM_NOT_IP(-14301, "尚未指定EM IP地址 "),
    KM_IP_ERR(-14302, "指定的IP地址为空"),
    KM_NO_MEM(-14303, "内存不足"),
    KM_EM_GEN_KEY_PAIR(-14304, "产生加密机密钥对失败"),
    KM_EM_LENGTH_NO_SUPORT(-14305, "不支持的长度"),
    /**
     * Has the same text as KM_EM_LENGTH_NO_SUPORT but a different code, so getDesc() alone cannot
     * tell the two apart.
     */
    KM_EM_LENGTH_NO(-14306, "不支持的长度"),
    KM_EM_INDEX_OUT(-14307, "索引越界"),
    KM_EM_Export_ERROR(-14308, "导出密钥失败,密钥不存在"),
    KM_EM_PARM_ERROR(-14309, "参数错误"),
    KM_EM_Rand_ERROR(-14310, "产生随机数错误"),
    KM_EM_Block_ERROR(-14311, "输入的数据不是分组大小"),
    KM_EM_PriDec_ERROR(-14312, "私钥解密数据失败"),
    KM_EM_NOT_PRI_ERROR(-14313, "不是私钥对象"),
    KM_EM_NOT_PUB_ERROR(-14314, "不是公钥对象"),
    /**
     * Uses -14314, the same code as KM_EM_NOT_PUB_ERROR and the next constant, so getCode() cannot
     * tell these three apart; compare the constants themselves instead.
     */
    KM_EM_NO_Fac_ERROR(-14314, "没有RSA密钥工厂"),
    KM_EM_Convert_Fac_ERROR(-14314, "RSA密钥工厂获得密钥失败"),


    //Em错误码
    KE_EM_SIG_NOT_SUPPORT(-14315, "不支持的签名算法"),
    KE_EM_RSA_Dec_ERR(-14316, "RSA签名失败"),
    KE_EM_P8_DEC_ERROR(-14317, "P8解码失败"),
    KE_EM_ECC_SIG_ERROR(-14318, "SM2签名失败"),
    KE_EM_NOT_RSAPRI_INSTANCE(-14319, "不是RSA私钥CRT实例"),
    KE_EM_NOT_ECCPRI_INSTANCE(-14320, "不是Sm2私钥"),
    KE_EM_HashInit_ERROR(-14321, "哈希初始化错误"),
    KE_EM_HashUpdate_ERROR(-14322, "哈希更新错误"),
    KE_EM_HashFinal_ERROR(-14323, "哈希结束错误"),
    KE_EM_UNREGNIZEID_PAIR(-14324, "不识别的密钥对类型"),
    KE_EM_Verify_NOT_SUPPORT(-14326, "验证算法不支持"),
    KE_EM_SM2_X509_ERROR(-14327, "X509编码转换失败"),
    KE_EM_FORMAT_ERROR(-14328, "算法格式错误"),
    KE_EM_SYM_NOT_SUPPORT(-14329, "不支持的对称算法"),
    KE_EM_NOT_IV(-14330, "没有初始化IV"),
    KE_EM_UNREC_BLOCK(-14331, "不识别的 Block大小"),
    KE_EM_IV_NULL(-14332, "IV 是NULL"),
    KE_EM_SymDEC_Error(-14333, "解密失败"),
    KE_EM_Block_CORRUPT(-14334, "Block坏了"),
    KM_EM_PubEnc_ERROR(-14335, "RSA公钥加密失败"),
    KE_EM_RSA_ENGINE(-14336, "此为RSA引擎"),
    KE_EM_ECC_ENGINE(-14337, "此为ECC引擎"),
    KE_EM_NOT_SUPPORT_HASH(-14338, "不支持的摘要算法"),
    KE_EM_RAND_ERROR(-14339, "产生随机数失败"),
    KE_EM_Gen_ECC(-14340, "产生ECC临时密钥对失败"),
    KE_EM_ECC_DEC_ERR(-14341, "ECC解密错误"),
    KE_EM_ECC_ENC_ERROR(-14342, "ECC加密错误"),
    KE_EM_ECC_Conv_ERROR(-14343, "ECC X509 Convert错误"),
    KE_EM_ECC_VER_ERROR(-14344, "SM2 验签错误"),
    KE_EM_UNREC_Pad(-14345, "不识别的补丁类型"),


    /**
     * WCS相关错误 skf加密机错误
     */
    WCS_SUCCESS(0, "操作成功"),
    /**
     * WCS_SUCCESS, declared just above, shares code 0 with EM_OK, so valueOf(0) returns EM_OK,
     * never WCS_SUCCESS.
     */
    ERROR_WCS_INPUT_DATA(-50001, "输入数据错误"),
    ERROR_WCS_INPUT_DATA_LEN(-50002, "输入数据长度错误"),
    ERROR_WCS_OUTPUT_DATA(-50003, "输出数据错误"),
    ERROR_WCS_OUTPUT_DATA_LEN(-50004, "输出数据长度错误"),
    ERROR_WCS_KEY_HANDLE(-50005, "密钥句柄错误"),
    ERROR_WCS_KEY_HANDLE_LEN(-50006, "密钥句柄长度错误"),
    ERROR_WCS_KEY_CONTENT(-50007, "密钥参数错误"),
    ERROR_WCS_KEY_CONTENT_LEN(-50008, "密钥参数长度错误"),
    /**
     * Has the same description as ERROR_WCS_KEY_HANDLE, and several later WCS constants also reuse
     * texts, so use the constant or its code, not getDesc(), to identify the error.
     */
    ERROR_WCS_PROKEY_HANDLE(-50009, "密钥句柄错误"),
    ERROR_WCS_PROKEY_HANDLE_LEN(-50010, "密钥句柄长度错误"),
    ERROR_WCS_ALG_CONTENT(-50011, "密钥参数错误"),
    ERROR_WCS_ALG_CONTENT_LEN(-50012, "密钥参数长度错误"),
    ERROR_WCS_KEY_VALUE(-50013, "密钥句柄错误"),
    ERROR_WCS_KEY_VALUE_LEN(-50014, "密钥句柄长度错误"),
    ERROR_WCS_IV_VALUE(-50015, "密钥句柄错误"),
    ERROR_WCS_IV_VALUE_LEN(-50016, "密钥句柄长度错误"),
    ERROR_WCS_RANDOM(-50017, "随机数错误"),
    ERROR_WCS_RANDOM_LEN(-50018, "随机数长度错误"),
    ERROR_WCS_HANDLE(-50019, "随机数错误"),
    ERROR_WCS_HANDLE_LEN(-50020, "随机数长度错误"),
    ERROR_WCS_ALG_ID(-50021, "算法错误"),
    ERROR_WCS_ENC_MODE(-50022, "加密模式错误"),
    ERROR_WCS_FILL_MODE(-50023, "填充模式错误"),
    ERROR_WCS_MODULUS(-50024, "非对称模长错误"),
    ERROR_WCS_CODE_TYPE(-50025, "密钥编码格式错误"),
    ERROR_WCS_PRO_TYPE(-50026, "密钥保护方式错误"),
    ERROR_WCS_CHECK_FILL(-50027, "检验填充"),
    /**
     * The numbering jumps from -50027 to -50031, and later from -50036 to -50041.
     */
    ERROR_WCS_KEY_LEN(-50031, "密钥长度错误"),
    ERROR_WCS_IV_LEN(-50032, "初始变量长度错误"),
    ERROR_WCS_KEY_FLAGS(-50033, "密钥属性错误"),
    ERROR_WCS_KEY_CHECK(-50034, "密钥验证错误"),
    ERROR_WCS_KEY_TYPE(-50035, "密钥类型错误"),
    ERROR_WCS_BASICKEY_LEN(-50036, "密钥长度错误"),
    ERROR_WCS_KEY_ID(-50041, "随机数错误"),
    ERROR_WCS_KEY_ID_LEN(-50042, "随机数长度错误"),
    ERROR_WCS_KEY_ATTR(-50043, "随机数错误"),
    ERROR_WCS_KEY_ATTR_LEN(-50044, "随机数长度错误"),
    ERROR_WCS_ENCRYPT(-50101, "加密失败"),
    ERROR_WCS_ENCRYPT_INIT(-50102, "加密初始化失败"),
    ERROR_WCS_ENCRYPT_UPDATE(-50103, "加密分组失败"),
    ERROR_WCS_ENCRYPT_FINAL(-50104, "加密结束失败"),
    ERROR_WCS_ENCRYPT_SINGLE(-50105, "单包加密失败"),
    ERROR_WCS_DECRYPT(-50106, "解密失败"),
    ERROR_WCS_DECRYPT_INIT(-50107, "解密初始化失败"),
    ERROR_WCS_DECRYPT_UPDATE(-50108, "解密分组失败"),
    ERROR_WCS_DECRYPT_FINAL(-50109, "解密结束失败"),
    ERROR_WCS_DECRYPT_SINGLE(-50110, "单包解密失败"),
    ERROR_WCS_HASH(-50111, "算列运算失败"),
    ERROR_WCS_HASH_INIT(-50112, "算列运算初始化失败"),
    ERROR_WCS_HASH_UPDATE(-50113, "算列运算分组失败"),
    ERROR_WCS_HASH_FINAL(-50114, "算列运算结束失败"),
    ERROR_WCS_HASH_SINGLE(-50115, "单包算列运算失败"),
    ERROR_WCS_MAC(-50116, "MAC运算失败"),
    ERROR_WCS_MAC_INIT(-50117, "MAC运算初始化失败"),
    ERROR_WCS_MAC_UPDATE(-50118, "MAC运算分组失败"),
    ERROR_WCS_MAC_FINAL(-50119, "MAC运算结束失败"),
    ERROR_WCS_MAC_SINGLE(-50120, "单包MAC运算失败"),
    /**
     * These six constants reuse the texts of the hash constants above, so their descriptions do
     * not name the operation; the constant name and code do.
     */
    ERROR_WCS_WRAP(-50121, "算列运算失败"),
    ERROR_WCS_UNWRAP(-50122, "算列运算初始化失败"),
    ERROR_WCS_SIGN(-50123, "算列运算分组失败"),
    ERROR_WCS_VERIFY(-50124, "算列运算结束失败"),
    ERROR_WCS_PUBLIC_CALC(-50125, "算列运算失败"),
    ERROR_WCS_PRIVATE_CALC(-50126, "算列运算初始化失败"),
    /**
     * This is the only -50000s code that valueOf(int) converts back to a constant.
     */
    ERROR_WCS_GEN_BASICKEY(-50131, "产生基本密钥失败"),
    ERROR_WCS_CHECK_BASICKEY(-50132, "检验基本密钥失败"),
    ERROR_WCS_SERVER_NAME(-50151, "应用服务名字错误\t"),
    ERROR_WCS_SERVER_NAME_LEN(-50152, "应用服务名字长度错误"),
    ERROR_WCS_SERVER_INDEX(-50153, "应用服务索引错误"),
    ERROR_WCS_SERVER_FLAGS(-50154, "应用服务认证方式错误"),
    ERROR_WCS_SERVER_KEY_TYPE(-50155, "密钥类型错误"),
    ERROR_WCS_IDENTITY(-50156, "应用服务认证数据"),
    ERROR_WCS_IDENTITY_LEN(-50157, "应用服务认证数据长度"),
    ERROR_WCS_SERVER_IP(-50158, "网络地址错误"),
    ERROR_WCS_KEY_UNEXIST(-50159, "密钥不存在"),

    /**
     * The -50200s group covers configuration, connection, socket, timeout and device-handling
     * failures, separate from the -50000s to -50100s data and operation errors.
     */
    ERROR_WCS_CONFIG_FILE(-50201, "配置文件错误"),
    ERROR_WCS_ADDR(-50202, "读取密码机地址失败"),
    ERROR_WCS_CONNECT(-50203, "连接密码机失败"),
    ERROR_WCS_MALLOC(-50204, "分配内存失败"),
    ERROR_WCS_SEND(-50205, "发送数据失败"),
    ERROR_WCS_RECV(-50206, "接收数据失败"),
    ERROR_WCS_PARAM(-50207, "错误的参数"),
    ERROR_WCS_SOCKET(-50208, "创建套接字失败"),
    ERROR_WCS_SET_SOCKET(-50209, "设置套接字失败"),
    ERROR_WCS_SET_TIMEOUT(-50210, "设置超时失败"),
    ERROR_WCS_TIMEOUT(-50211, "//操作超时"),
    ERROR_WCS_LOCK(-50221, "连接句柄错误"),
    ERROR_WCS_UNLOCK(-50222, "连接句柄错误"),
    ERROR_WCS_DISTRIBUTE(-50231, "非配密码设备错误"),
    ERROR_WCS_CALLBACK(-50232, "释放密码设备错误"),
    ERROR_WCS_DEVICE_ID(-50241, "密码设备ID错误"),


    /**
     * KL_WCS 相关错误
     */
    ERROR_KL_WCS_OPEN_DEVICE(-60001, "连接加密机错误"),
    /**
     * All sixteen codes from -60001 to -60016 are contiguous, and valueOf(int) has a case for each
     * of them.
     */
    ERROR_KL_WCS_FORMAT_PUBKEY(-60002, "使用加密机返回的数据构建ECC公钥时出错"),
    ERROR_KL_WCS_FORMAT_PRVKEY(-60003, "使用加密机返回的数据构建ECC私钥时出错"),
    ERROR_KL_WCS_FORMAT_SIGNATURE(-60004, "使用加密机返回的数据构建ECC签名时出错"),
    ERROR_KL_WCS_IMPORT_PUBKEY(-60005, "向加密机中导入ECC公钥返回的句柄错误"),
    ERROR_KL_WCS_IMPORT_PRVKEY(-60006, "向加密机中导入ECC私钥返回的句柄错误"),
    ERROR_KL_WCS_BUILD_CHIPHER(-60007, "使用加密卡返回的数据构建ECCCipher时失败"),
    ERROR_KL_WRONG_HANDLE(-60008, "错误的工作句柄"),
    ERROR_KL_WRONG_ALGO_ID(-60009, "不支持的算法"),
    ERROR_KL_WRONG_PRVKEY_SIGN(-60010, "私钥签名运算错误"),
    ERROR_KL_WRONG_PRVKEY_DEC(-60011, "私钥解密运算错误"),
    ERROR_KL_WRONG_PUBKEY_VERIFY(-60012, "公钥验签运算错误"),
    ERROR_KL_WRONG_PUBKEY_ENC(-60013, "公钥加密运算错误"),
    ERROR_KL_WRONG_SIGNATURE(-60014, "错误的签名值,不能识别的签名结果"),
    ERROR_KL_WRONG_IMPORT_STORE(-60015, "导入服务器密钥错误"),
    ERROR_KL_WRONG_PROTECT_KEY_LEN(-60016, "错误的保护密钥长度(指保护主密钥的长度)");


    /**
     * Assigned only in the constructor, and no setter is shown, so each constant keeps its code
     * for its whole life; the code is not unique across constants.
     */
    private int code;
    /**
     * Set once with the text given in the constant's declaration.
     */
    private String desc;

    /**
     * Enum constructors can only run for the constants declared above, so these two fields are
     * always filled from those declarations.
     */
    private ErrorCode(int value, String desc) {
        this.code = value;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The returned number is what valueOf(int) takes, but the round trip only works for the codes
     * listed in that method's switch.
     */
    public int getCode() {
        return code;
    }

    /**
     * Overloads the enum's built-in valueOf(String) with a lookup by numeric code. It uses an
     * explicit switch, not a search of values(), so only the listed codes resolve: 0, -14000,
     * -50131 and -60001 to -60016. For example, valueOf(-60008) returns ERROR_KL_WRONG_HANDLE,
     * while valueOf(-14001) throws even though EM_UNKNOW_DEVICE has that code. A constant added
     * above is not convertible until a case is added here.
     */
    public static ErrorCode valueOf(int value) {
        switch (value) {
            // Code 0 always maps to EM_OK, even though WCS_SUCCESS also has code 0.
            case 0:
                return EM_OK;
            case -14000:
                return EM_UNKNOWN_ERROR;
            case -50131:
                return ERROR_WCS_GEN_BASICKEY;
            // From here to the default, each case maps one code of the KL_WCS block in order, from
            // -60001 to -60016.
            case -60001:
                return ERROR_KL_WCS_OPEN_DEVICE;
            case -60002:
                return ERROR_KL_WCS_FORMAT_PUBKEY;
            case -60003:
                return ERROR_KL_WCS_FORMAT_PRVKEY;
            case -60004:
                return ERROR_KL_WCS_FORMAT_SIGNATURE;
            case -60005:
                return ERROR_KL_WCS_IMPORT_PUBKEY;
            case -60006:
                return ERROR_KL_WCS_IMPORT_PRVKEY;
            case -60007:
                return ERROR_KL_WCS_BUILD_CHIPHER;
            case -60008:
                return ERROR_KL_WRONG_HANDLE;
            case -60009:
                return ERROR_KL_WRONG_ALGO_ID;
            case -60010:
                return ERROR_KL_WRONG_PRVKEY_SIGN;
            case -60011:
                return ERROR_KL_WRONG_PRVKEY_DEC;
            case -60012:
                return ERROR_KL_WRONG_PUBKEY_VERIFY;
            case -60013:
                return ERROR_KL_WRONG_PUBKEY_ENC;
            case -60014:
                return ERROR_KL_WRONG_SIGNATURE;
            case -60015:
                return ERROR_KL_WRONG_IMPORT_STORE;
            case -60016:
                return ERROR_KL_WRONG_PROTECT_KEY_LEN;
            // Any unlisted value ends here, including codes that declared constants do have, and
            // the unchecked RuntimeException carries the value in its message; for instance -14314
            // gives "不能转换的错误代码-14314".
            default:
                throw new RuntimeException("不能转换的错误代码" + value);
        }
    }

    /**
     * Each call builds a new EMException around this constant; nothing is thrown here, so the
     * caller must write throw ErrorCode.X.toEmException().
     */
    public EMException toEmException() {
        return new EMException(this);
    }

    /**
     * Same as the no-argument form, but also passes the underlying Throwable to the EMException
     * constructor together with this constant.
     */
    public EMException toEmException(Throwable e) {
        return new EMException(this, e);
    }

    /**
     * Passes this constant and the extra message text to EMException; how the text is combined
     * with the description is up to that constructor.
     */
    public EMException toEmException(String appendMessage) {
        return new EMException(this, appendMessage);
    }

    /**
     * Passes this constant, the extra message text and the Throwable together in one EMException
     * constructor call.
     */
    public EMException toEmException(String appendMessage, Throwable e) {
        return new EMException(this, appendMessage, e);
    }
}
