package koal.common.emengine.impl.pzw353;

/**
 * 服务器端对称密钥类型（与 Constant 中 WCS_LOCAL_KEK / WCS_LOCAL_DEK 相同）：KEK 保护工作密钥，DEK 保护数据。
 */
public enum ServerSymKeyType {
    WCS_LOCAL_KEK(0x02, "密钥加密密钥"),          //0x02
    WCS_LOCAL_DEK(0x03, "数据加密密钥"),          //0x03
    ;

    private int id;
    private String desc;
    ServerSymKeyType(int id, String desc){
        this.id = id;
        this.desc = desc;
    }
    public String getDesc() {
        return desc;
    }
    public int getId() {
        return id;
    }
}
