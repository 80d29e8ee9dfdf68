/*
 * Maps an EngineType to an Engine and lists the engines that can be loaded. getEngineEx returns
 * the shared getInstance object for each built-in type. For any other type it instantiates the
 * IEngineSocket classes from FindSocketImplClasses, wraps a match in SocketRSAEngine or
 * SocketECCEngine, and caches it by type, host and port in sockEngineImplObjs under a lock on the
 * class. getEngine and updateEngine resolve through getEngineEx and then call initEngine or
 * reinitEngine, and initEngine(String, ...) first builds InitParams from plain values.
 * enumEngineParam builds EngineParams summaries, sorted by description, for one key format or for
 * both.
 */
package koal.common.emengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import koal.common.emengine.impl.AbcEMPlatformEngine;
import koal.common.emengine.impl.ECFileEngine;
import koal.common.emengine.impl.FileEngine;
import koal.common.emengine.impl.FileEngine2048;
import koal.common.emengine.impl.FileEngine4096;
import koal.common.emengine.impl.FileEngineOpenssl;
import koal.common.emengine.impl.Pm233Engine;
import koal.common.emengine.impl.Pzw353ECCEngine;
import koal.common.emengine.impl.Pzw353RSAEngine;
import koal.common.emengine.impl.SCESocketEngine;
import koal.common.emengine.impl.shjecc.SHJ0901BECCEngine;
import koal.common.emengine.impl.SHJ0901BRSAEngine;
import koal.common.emengine.impl.SJJ1115ECCEngine;
import koal.common.emengine.impl.SJJ1115RSAEngine;
import koal.common.emengine.impl.SJL22Engine;
import koal.common.emengine.impl.SJY05Engine;
import koal.common.emengine.impl.SJY15Engine;
import koal.common.emengine.impl.SJY15_v_1_0_Engine;
import koal.common.emengine.impl.SJY42AECCEngine;
import koal.common.emengine.impl.SJY42ARSAEngine;
import koal.common.emengine.impl.SJY42EngineSocket;
import koal.common.emengine.impl.SM2FileEngine;
import koal.common.emengine.impl.sjk1014.SJK1014ECCEngine;
import koal.common.emengine.impl.sjk1014.SJK1014RSAEngine;
import koal.common.emengine.impl.sjk1219.SJK1219ECCEngine;
import koal.common.emengine.impl.sjk1219.SJK1219RSAEngine;
import koal.common.emengine.socket.FindSocketImplClasses;
import koal.common.emengine.socket.SocketECCEngine;
import koal.common.emengine.socket.SocketRSAEngine;
import koal.common.emengine.socket.si.IEngineSocket;
import koal.common.emengine.util.EngineHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EngineFactory
{
	private static final Logger log = LoggerFactory.getLogger(EngineFactory.class);
	
	/**
	 * Returns the engine without initializing it; getEngine and updateEngine add that step. A
	 * built-in type always gives its singleton whatever host or port is set, and SJY42 throws
	 * UnsupportedOperationException rather than EMException.
	 */
	public static Engine getEngineEx(InitParams param) throws EMException
	{
		Engine engine = null;
		
		switch (param.getEMType()) // 获取加载机类型
		{
			case SJY05:
				engine = SJY05Engine.getInstance();
				break;
			case SJY15:
				engine = SJY15Engine.getInstance();
				break;
			case SJY42:
				throw new UnsupportedOperationException("不支持EngineType_SJY42加载机。");
			case SJY42ARSA:
				engine = SJY42ARSAEngine.getInstance();
				break;
			case SJY42AECC:
				engine = SJY42AECCEngine.getInstance();
				break;
			case SJL22:
				engine = SJL22Engine.getInstance();
				break;
			case SJY15_V_1_0:
				engine = SJY15_v_1_0_Engine.getInstance();
				break;
			case SJY42SOCKET:
				engine = SJY42EngineSocket.getInstance();
				break;
			case PM233:
				engine = Pm233Engine.getInstance();
				break;
			case FILE:
				engine = FileEngine.getInstance();
				break;
			case FILE2048:
				engine = FileEngine2048.getInstance();
				break;
			case FILE4096:
				engine = FileEngine4096.getInstance();
				break;
			case FILE2048OPENSSL:
				engine = FileEngineOpenssl.getInstance();
				break;			
			case ECFILE:
				engine = ECFileEngine.getInstance();
				break;
			case SCESOCKET:
				engine = SCESocketEngine.getInstance();
				break;				
			case PWZ353RSA:
				engine = Pzw353RSAEngine.getInstance();
				break;
			case PWZ353ECC:
				engine = Pzw353ECCEngine.getInstance();
				break;
			case SM2FILE:
				engine = SM2FileEngine.getInstance();
				break;
			case SHJ0901BRSA:
				engine = SHJ0901BRSAEngine.getInstance();
				break;
			case SHJ0901BECC:
				engine = SHJ0901BECCEngine.getInstance();
				break;
			case SJJ1115RSA:
				engine = SJJ1115RSAEngine.getInstance();
				break;
			case SJJ1115ECC:
				engine = SJJ1115ECCEngine.getInstance();
				break;
			case SJK1014RSA:
				engine = SJK1014RSAEngine.getInstance();
				break;
			case SJK1014ECC:
				engine = SJK1014ECCEngine.getInstance();
				break;
			case SJK1219ECC:
				engine = SJK1219ECCEngine.getInstance();
				break;
			case SJK1219RSA:
				engine = SJK1219RSAEngine.getInstance();
				break;
			case ABCEMPRSA:
				engine = AbcEMPlatformEngine.getInstance();
				break;
			default:
			// Any type without its own case, such as CUSTOM101RSA or SHJ0901BV2RSA, is looked up
			// among socket plugins. The lock keeps two threads from both missing the cache and
			// building separate engines for the same key.
			synchronized (EngineFactory.class)
			{
				//检查自定义加密机类型。
				boolean isBeenFinded =false;

				int emType = param.getEMType().code();

				String emHost = param.getEMIp();

				int emPort = param.getEMPort();

				// The key holds host and port, so one custom type pointed at two devices gets two
				// engines; for example code 101, host "h" and port 8000 give "101:h:8000".
				String uniqueId =  emType+":"+emHost+":"+emPort;
				engine = sockEngineImplObjs.get(uniqueId);

				if (engine == null) 
				{
					List<Class<?>> classList = FindSocketImplClasses.getInstance().getClassList();

					// Each cache miss instantiates every discovered class. The loop does not
					// break, so if several classes claim the type, the last match is kept.
					for (Class<?> claz : classList)
					{
						try 
						{
							IEngineSocket socketImpl = (IEngineSocket) claz.newInstance();

							if ( param.getEMType() == socketImpl.getRsaEngineType() )
							{
								engine = new SocketRSAEngine(socketImpl);
								isBeenFinded = true;
								// Once a class matches as RSA, its ECC check is skipped.
								continue;
							}

							if ( param.getEMType() == socketImpl.getEccEngineType() ){
								engine = new SocketECCEngine(socketImpl);
								isBeenFinded = true;

							}
						} catch (Exception e) {
							// A class that fails to instantiate or cast is logged and skipped, and
							// the search goes on with the rest.
							log.warn("无法实例化 '"+claz.getName()+"': "+e.getMessage(), e);
						}
					}

					// An engine is cached only after a match, so a failed lookup throws here and
					// is tried again in full on the next call.
					if(!isBeenFinded){
						throw  ErrorCode.EM_UNKNOW_DEVICE.toEmException(": "+param.getEMType());
					}

					//缓存此加密机的设备实例。
					sockEngineImplObjs.put(uniqueId, engine);
				}
			}
			break;
		}

		return engine;
	}
	
	/**
	 * Socket engines keyed "code:host:port"; getEngineEx reads and writes the map only while
	 * holding the EngineFactory class lock.
	 */
	static Map<String, Engine>  sockEngineImplObjs = new HashMap<String, Engine>();
	
	/**
	 * initEngine runs on every call, even when the instance is a shared singleton or a cached
	 * socket engine, so each call initializes it again with the given params.
	 */
	public static Engine getEngine(InitParams params) throws EMException
	{
		Engine engine = getEngineEx(params);
		engine.initEngine(params);
		
		return engine;
	}

	/**
	 * Resolves the engine the same way as getEngine, but calls reinitEngine and returns nothing.
	 */
	public static void updateEngine(InitParams params) throws EMException
	{
		Engine engine = getEngineEx(params);
		engine.reinitEngine(params);
	}

	
	/**
	 * strType is matched to a constant name without regard to case, so "sjy05" gives SJY05, and an
	 * unknown name fails in EngineType.valueOfIgnoreCase. The CBC IV and SM3 UID take the Engine
	 * defaults. Slot, config file and the key-index range keep their InitParams defaults.
	 */
	public static Engine initEngine(String strType, String strIp, int nPort, String strUser, String strPass, String storePath) throws EMException 
	{
		Engine engine = null;
		
		InitParams params = new InitParams();
		params.setEMIp(strIp);
		params.setEMPort(nPort);
		params.setEMUser(strUser);
		params.setEMPasswd(strPass);
		
		EngineType type = EngineType.valueOfIgnoreCase(strType);
		params.setEMType(type);
		params.setCbcIV(Engine.iv);
		params.setSm3_UID(Engine.SM3_DEF_UID);
		
		//设置可以存储目录
		params.setStorePath(storePath);
		
		engine = getEngine(params);
		
		return engine;
	}

	
	/**
	 * Joins the RSA and ECC lists and sorts them again by description, ignoring case, so entries
	 * of both formats are mixed. ECC_US is not queried.
	 */
	public static EngineParams[] enumEngineParam() {
		List<EngineParams> lstAllParams = new ArrayList<EngineParams>();
		
		EngineParams[] rsaParams = EngineFactory.enumEngineParam(KeyFormat.RSA);
		EngineParams[] eccParams = EngineFactory.enumEngineParam(KeyFormat.ECC);
		
		for(int n=0; n<rsaParams.length; n++)
		{
			lstAllParams.add(rsaParams[n]);
		}
		
		for(int n=0; n<eccParams.length; n++)
		{
			lstAllParams.add(eccParams[n]);
		}
		
		EngineParams[] engineParams = lstAllParams.toArray(new EngineParams[0]);
		
		Arrays.sort(engineParams, new Comparator<EngineParams>() {

			@Override
			public int compare (EngineParams o1, EngineParams o2) {
				return o1.getDesc().compareToIgnoreCase(o2.getDesc());
			}
			
		});
		
		return engineParams;
	}
	
	/**
	 * Collects two groups: built-in classes whose getInstance succeeds, and socket plugins that
	 * list RSA_1024 (for RSA) or SM2 (for ECC). ECC_US matches neither branch and gets an empty
	 * array.
	 */
	public static EngineParams[] enumEngineParam(KeyFormat keyFormat)
	{
		List<EngineParams> lstEngineParam = new ArrayList<EngineParams>();
		
		// Both maps keep insertion order and are keyed by type. A second put for the same type
		// replaces the first, so if two plugins report one type, only the last is kept.
		LinkedHashMap<EngineType, Class> classNameList = new LinkedHashMap<EngineType, Class>();
		LinkedHashMap<EngineType, Engine> newEngineList = new LinkedHashMap<EngineType, Engine>();
		
		//---- 1.自定义Socket加密机
		List<Class<?>> classList = FindSocketImplClasses.getInstance().getClassList();
		
		if(keyFormat == KeyFormat.RSA)
		{
			classNameList.put(EngineType.FILE, FileEngine.class);
			classNameList.put(EngineType.FILE2048, FileEngine2048.class);
			classNameList.put(EngineType.FILE4096, FileEngine4096.class);
			classNameList.put(EngineType.FILE2048OPENSSL, FileEngineOpenssl.class);
			classNameList.put(EngineType.SJY15_V_1_0, SJY15_v_1_0_Engine.class);
			classNameList.put(EngineType.SJY15, SJY15Engine.class);
			classNameList.put(EngineType.SJY05, SJY05Engine.class);
			classNameList.put(EngineType.PM233, Pm233Engine.class);
			classNameList.put(EngineType.SJL22, SJL22Engine.class);
			classNameList.put(EngineType.SJY42SOCKET, SJY42EngineSocket.class);
			classNameList.put(EngineType.PWZ353RSA, Pzw353RSAEngine.class);
			classNameList.put(EngineType.SJY42ARSA, SJY42ARSAEngine.class);
			classNameList.put(EngineType.SJJ1115RSA, SJJ1115RSAEngine.class);
			classNameList.put(EngineType.SHJ0901BRSA, SHJ0901BRSAEngine.class);
			
			classNameList.put(EngineType.SJK1219RSA, SJK1219RSAEngine.class);
			classNameList.put(EngineType.ABCEMPRSA, AbcEMPlatformEngine.class);

			// SJK1014RSA is listed only if its getInstance succeeds. Catching Throwable also
			// covers Errors such as NoClassDefFoundError, which an Exception catch would let
			// through.
			try{
				SJK1014RSAEngine.getInstance();
				classNameList.put(EngineType.SJK1014RSA, SJK1014RSAEngine.class);
			}
			catch(Throwable e)
			{
				log.warn("Failed to load '"+SJK1014RSAEngine.class.getName()+"': "+e.getMessage());
				log.warn("如果使用SJK1014加密卡，请将三未信安的驱动包换为对应包");
			}
			
			for (Class<?> claz : classList)
			{
				try {
					IEngineSocket socketImpl = (IEngineSocket) claz.newInstance();
					// A plugin counts as RSA-capable only if it lists RSA_1024.
					if ( !isContain(socketImpl.enumAsymmetricKeyType(),KeyType.RSA_1024))
					{
						continue;
					}
					
					// A new plugin instance is built just for the listing; it is not the cached
					// engine that getEngineEx returns.
					newEngineList.put(socketImpl.getRsaEngineType(), new SocketRSAEngine(socketImpl));
				} catch (Exception e) {
					log.error(e.getMessage(),e);
				}
			}
			
		}
		
		if(keyFormat == KeyFormat.ECC)
		{
			classNameList.put(EngineType.SM2FILE, SM2FileEngine.class);
			classNameList.put(EngineType.SJY42AECC, SJY42AECCEngine.class);
			classNameList.put(EngineType.PWZ353ECC, Pzw353ECCEngine.class);
			classNameList.put(EngineType.SJJ1115ECC, SJJ1115ECCEngine.class);
			classNameList.put(EngineType.SHJ0901BECC, SHJ0901BECCEngine.class);
			classNameList.put(EngineType.SJK1219ECC, SJK1219ECCEngine.class);

			try{
				classNameList.put(EngineType.SJK1014ECC, SJK1014ECCEngine.class);
			}
			catch(Throwable e)
			{
				log.warn("Failed to load '"+SJK1014RSAEngine.class.getName()+"': "+e.getMessage());
				log.warn("如果使用SJK1014加密卡，请将三未信安的驱动包换为对应包");
			}

			for (Class<?> claz : classList)
			{
				try {
					IEngineSocket socketImpl = (IEngineSocket) claz.newInstance();
					if ( !isContain(socketImpl.enumAsymmetricKeyType(), KeyType.SM2) )
					{
						continue;
					}
					
					newEngineList.put(socketImpl.getEccEngineType(), new SocketECCEngine(socketImpl));
				} catch (Exception e) {
					log.error(e.getMessage(),e);
				}
			}
		}
		
		// Each built-in class is looked up by name and its static getInstance is called by
		// reflection. If loading or invoking fails, the type is logged and left out, and the
		// listing goes on.
		for(EngineType type : classNameList.keySet())
		{
			{
				String className = classNameList.get(type).getName();
				try
				{
					Class<?> cls = Class.forName(className);
					Engine engine = (Engine)cls.getMethod("getInstance").invoke(null);
					
					// Fields are the numeric code, the constant name, the engine's own description
					// and the key-type text from EngineHelper.
					lstEngineParam.add(new EngineParams(type.code(), type.toString(), engine.getEngineDesc(), 
							EngineHelper.genEMTypeDesc(engine.enumKeyType())) );
				}
				catch( Throwable ex )
				{
					String info = "WARNING: '" + className + "' load failed: "+ex.getMessage();
					log.warn(info);
				}
			}
				
		}
		
		for(EngineType type : newEngineList.keySet())
		{
			Engine engine = newEngineList.get(type);
			lstEngineParam.add(
					new EngineParams( type.code(), type.toString(), engine.getEngineDesc(), 
							EngineHelper.genEMTypeDesc(engine.enumKeyType())) );
		}
		
		EngineParams[] engineParams = lstEngineParam.toArray(new EngineParams[0]);
		
		Arrays.sort(engineParams, new Comparator<EngineParams>() {

			@Override
			public int compare (EngineParams o1, EngineParams o2) {
				return o1.getDesc().compareToIgnoreCase(o2.getDesc());
			}

		});

		return engineParams;
	}
	
	/**
	 * Linear scan: true if any element equals keyType, false for an empty array.
	 */
	private static boolean isContain(KeyType[] keyTypes, KeyType keyType){
		boolean isContained = false;
		for(KeyType kt: keyTypes){
			if (keyType.equals(kt)){
				isContained = true;
			}
		}
		return isContained;
	}
}
