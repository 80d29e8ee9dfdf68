/*
 * Names the two block modes and picks one from a transformation string by case-insensitive
 * substring search over each constant's name and alias, throwing IllegalArgumentException when
 * neither occurs.
 */
package koal.common.emengine;

/**
 * 分组模式
 *
 */
public enum SymmBlockType {
	
	CBC("CBC"), 
	ECB("ECB");
	
	String alias;
	
	private SymmBlockType(String alias) {
		this.alias = alias;
	}
	
	public static SymmBlockType algoNameOf(String algoName) {
		algoName = algoName.toUpperCase();
		SymmBlockType[] allBlockType = SymmBlockType.values();
		for(int n=0; n<allBlockType.length; n++) {
			SymmBlockType blockType = allBlockType[n];
			String name = blockType.name().toUpperCase();
			String alias = blockType.alias.toUpperCase();
			// CBC is tested first, so "SM4/CBC/PKCS5Padding" gives CBC, while "SM4/ECB/NoPadding"
			// fails that test and gives ECB.
			if(algoName.indexOf(name) != -1 || algoName.indexOf(alias) != -1) {
				return blockType;
			}
		}
		throw new IllegalArgumentException("不支持的对称块算法: " + algoName);
	}
	
}
