/*
 * Finds the classes in the koal.common.emengine.socket.impl package by scanning the locations
 * given by ScoketImplClasspathClassLocater, and keeps the result in one shared instance.
 */
package koal.common.emengine.socket;

import com.beltador.utils.scanner.ClassScanner;
import com.beltador.utils.scanner.criteria.PackageNameCriteria;

import java.util.List;

public class FindSocketImplClasses {
	private static FindSocketImplClasses instance = null;
	private List<Class<?>> classList = null;
	
	private FindSocketImplClasses(){
		 ClassScanner scanner = new ClassScanner();
		 scanner.addClassLocater(new ScoketImplClasspathClassLocater());
		 scanner.addPackageCriteria(new PackageNameCriteria("koal.common.emengine.socket.impl"));
		 classList = scanner.findClasses();
	}
	/**
	 * The first call builds the instance and runs the scan; later calls return the same instance
	 * and list without scanning again.
	 */
	public static FindSocketImplClasses getInstance() {  
		  if (instance == null) {  
		   instance = new FindSocketImplClasses();
		  }  
		  return instance;  
	}
	public List<Class<?>> getClassList() {
	  return classList;
	}
}
