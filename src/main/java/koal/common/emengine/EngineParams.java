/*
 * Immutable summary of one engine type (numeric code, constant name, engine description and
 * key-type text), produced by EngineFactory.enumEngineParam, which sorts on desc.
 */
package koal.common.emengine;

public class EngineParams
{
	private int typeId; 
	
	private String typeName;
	
	private String desc; 
	
	private String keyTypeDesc; 
	
	public EngineParams(int id, String name, String desc, String keyTypeDesc) {
		this.typeId = id;
		this.typeName = name;
		this.desc = desc;
		this.keyTypeDesc = keyTypeDesc;
	}

	public String getDesc() {
		return desc;
	}

	
	public int getTypeId() {
		return typeId;
	}

	
	public String getTypeName() {
		return typeName;
	}
	
	public String getKeyTypeDesc() {
		return keyTypeDesc;
	}

	
	@Override
	public String toString() {
		return "EngineParams ["
				+ "typeId=" + typeId
				+ ", typeName=" + typeName
				+ ", desc=" + desc
				+ ", keyTypeDesc=" + keyTypeDesc
				+ "]";
	}
}
