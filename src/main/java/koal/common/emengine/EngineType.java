/*
 * Engine type constants, each with a numeric code. InitParams.setEMType(int) resolves a code to
 * its constant, and the socket cache key in EngineFactory includes it. CUSTOM codes 101–108 are
 * RSA and 201–208 are ECC, and EngineFactory resolves them through socket plugins.
 */
package koal.common.emengine;

public enum EngineType {
	FILE(0),
    FILE2048(50),
    FILE4096(51),
    FILE2048OPENSSL(52),
    
    SJY15(1),
    SJY42(2),
    SJY05(3),
    SJL22(4),
    SJY15_V_1_0(5),
    SJY42SOCKET(6),
    PM233(7),
    ECFILE(8),
    SCESOCKET(9),
    PWZ353RSA(11),
    PWZ353ECC(12),
    SJY42ARSA(13),
    SJY42AECC(14),
    SM2FILE(15),
    SJJ1115RSA(21),
    SJJ1115ECC(22),
    SHJ0901BRSA(25),
    SHJ0901BECC(26),
    SHJ0901BV2RSA(27),
    SHJ0901BV2ECC(28),
    SJY42CGBRSA(31),
    SJY42CGBECC(32),
    SJJ1012RSA(41),
    SJJ1012ECC(42),
    SJJ0929RSA(45),
    SJJ0929ECC(46),
    SJK1014RSA(47),
    SJK1014ECC(48),
    SJK1219RSA(60),
    SJK1219ECC(61),
    ABCEMPRSA(62),
    SJJ1402RSA(65),
    SJJ1402ECC(66),

	CUSTOM101RSA(101),
	CUSTOM102RSA(102),
	CUSTOM103RSA(103),
	CUSTOM104RSA(104),
	CUSTOM105RSA(105),
	CUSTOM106RSA(106),
	CUSTOM107RSA(107),
	CUSTOM108RSA(108),


	CUSTOM101ECC(201),
	CUSTOM102ECC(202),
	CUSTOM103ECC(203),
	CUSTOM104ECC(204),
	CUSTOM105ECC(205),
	CUSTOM106ECC(206),
	CUSTOM107ECC(207),
	CUSTOM108ECC(208);


	private int code;

	EngineType(int code)
	{
		this.code = code;
		checkDuplicateId();
	}
	
	/**
	 * Runs in every constructor. The registry lives in HELPER because an enum's own static fields
	 * are not yet initialized while its constants are being built. A repeated code, such as two
	 * constants with 50, aborts class initialization.
	 */
	void checkDuplicateId()
	{
		EngineType old = HELPER.AllTypes.get(code);
		if ( old != null )
		{
			throw new ExceptionInInitializerError("初始化失败: '"+old.name()+"' 和 '"+name()+"' 的类型ID相同.");
		}
		else
		{
			HELPER.AllTypes.put(code, this);
		}
	}
	
	public static EngineType valueOfIgnoreCase(String name) throws EMException{
		return valueOf (name.toUpperCase () );
	}
	
	/**
	 * Searches values() in order; an unknown code such as 10 throws EM_UNKNOW_DEVICE.
	 */
	public static EngineType valueOf(int code) throws EMException{
		EngineType[] types = values();
		
		for(EngineType type : types){
			if(type.code == code){
				return type;
			}
		}
		
		throw ErrorCode.EM_UNKNOW_DEVICE.toEmException();
	}
	
	public int code()
	{
		return code;
	}

}
