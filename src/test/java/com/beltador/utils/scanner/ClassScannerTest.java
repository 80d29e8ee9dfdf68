/*
 * Runs ClassScanner once over the real classpath and once over a jar built in a temporary folder,
 * each time filtering by package name and by the RunWith annotation, and expects this class itself
 * as the hit. It also pins down the match levels PackageNameCriteria gives for a package, its
 * children, its parents and names that only look alike.
 */
package com.beltador.utils.scanner;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

import com.beltador.utils.scanner.criteria.ClassAnnotationCriteria;
import com.beltador.utils.scanner.criteria.IPackageCriteria.Match;
import com.beltador.utils.scanner.criteria.PackageNameCriteria;
import com.beltador.utils.scanner.locater.ClasspathClassLocater;

@RunWith(JUnit4.class)
public class ClassScannerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsTheAnnotatedClassesOfAPackageOnTheClasspath() {
		ClassScanner scanner = new ClassScanner();
		scanner.addClassLocater(new ClasspathClassLocater());
		scanner.addPackageCriteria(new PackageNameCriteria("com.beltador.utils.scanner"));
		scanner.addClassCriteria(new ClassAnnotationCriteria(RunWith.class));
		// A class reachable through two classpath entries is listed once per entry.
		Set<Class<?>> found = new HashSet<Class<?>>(scanner.findClasses());
		// The set folds those repeats together, so only which classes were found is compared, not
		// how often.
		assertEquals(Collections.singleton(ClassScannerTest.class), found);
	}

	@Test
	public void packageCriteriaMatchesThePackageItsChildrenAndParents() {
		PackageNameCriteria criteria = new PackageNameCriteria("a.b");
		// COMPLETE for the package or a name extending it at a dot, PARTIAL for a dot-bounded
		// prefix of it (the empty root included), NONE otherwise: a.bc shares characters but not a
		// segment, and x.a.b starts elsewhere.
		assertEquals(Match.COMPLETE, criteria.fitsCriteria("a.b"));
		assertEquals(Match.COMPLETE, criteria.fitsCriteria("a.b.c"));
		assertEquals(Match.PARTIAL, criteria.fitsCriteria("a"));
		assertEquals(Match.PARTIAL, criteria.fitsCriteria(""));
		assertEquals(Match.NONE, criteria.fitsCriteria("a.bc"));
		assertEquals(Match.NONE, criteria.fitsCriteria("x.a.b"));
	}

	/** A class at the root of a jar (the default package) does not end the scan of that jar. */
	@Test
	public void findsTheClassesOfAJarAfterOneInTheDefaultPackage() throws Exception {
		byte[] bytes;
		try (InputStream in = ClassScannerTest.class.getResourceAsStream("ClassScannerTest.class")) {
			bytes = in.readAllBytes();
		}
		File jar = tmp.newFile("scan.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// Root.class lies in the default package and is written first, so the scan has to get
			// past it to reach the entry after it.
			out.putNextEntry(new JarEntry("Root.class"));
			out.write(bytes);
			out.putNextEntry(new JarEntry("com/beltador/utils/scanner/ClassScannerTest.class"));
			out.write(bytes);
		}
		ClassScanner scanner = new ClassScanner();
		// The locater is a lambda returning only the jar's URI, so nothing from the classpath
		// takes part in this scan.
		scanner.addClassLocater(() -> Collections.singletonList(jar.toURI()));
		scanner.addPackageCriteria(new PackageNameCriteria("com.beltador.utils.scanner"));
		scanner.addClassCriteria(new ClassAnnotationCriteria(RunWith.class));
		// A one-element list, not a set: the packaged class must be found exactly once and the
		// root entry must add nothing.
		assertEquals(Collections.singletonList(ClassScannerTest.class), scanner.findClasses());
	}
}
