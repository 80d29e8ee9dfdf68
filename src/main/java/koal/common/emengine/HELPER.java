/*
 * Code-to-constant registry that EngineType constructors fill to reject duplicate codes.
 */
package koal.common.emengine;

import java.util.HashMap;
import java.util.Map;

interface HELPER {
	Map<Integer, EngineType> AllTypes = new HashMap<Integer, EngineType>();
}
