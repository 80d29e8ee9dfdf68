/*
 * Loads state-machine definitions from XML through BaseFSMConfig and steps through their
 * transitions. load sets the path before calling load, the order the config needs, and fire scans
 * the transition map to stand in for moving a machine. Names the XML does not define resolve to
 * the NONE constants of Status and Transition, not to null, and a missing or malformed file ends
 * in ConfigException.
 */
package com.zentafen.common.fsm.base.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zentafen.common.config.ConfigException;
import com.zentafen.common.fsm.Status;
import com.zentafen.common.fsm.Transition;
import com.zentafen.common.fsm.base.BaseFSM;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseFSMConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	BaseFSMConfig load(File f) throws ConfigException {
		BaseFSMConfig cfg = new BaseFSMConfig();
		cfg.setPath(f.getPath());
		cfg.load();
		return cfg;
	}

	/** The status reached from current by activity, or Status.NONE when no transition allows it. */
	static Status fire(BaseFSM fsm, Status current, String activity) {
		// Uses identity comparison, which works because the machine hands back the same Status and
		// activity objects for a name, as the assertSame checks rely on; the first matching
		// transition wins.
		for (Iterator<?> it = fsm.getTransitionMap().values().iterator(); it.hasNext();) {
			Transition t = (Transition) it.next();
			if (t.getAct() == fsm.getActivity(activity) && t.getInitS() == current) {
				return t.getFinalS();
			}
		}
		return Status.NONE;
	}

	@Test
	public void loadsSampleAndMovesByTransition() throws Exception {
		File f = tmp.newFile("fsm-config.xml");
		// The sample is copied to a temporary file because load reads from the path given to
		// setPath.
		InputStream in = getClass().getResourceAsStream("/com/zentafen/common/sample/fsm-config.xml");
		Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();

		BaseFSMConfig cfg = load(f);
		BaseFSM fsm = (BaseFSM) cfg.getDefaultFSM();
		assertEquals("cert", fsm.getName());
		assertEquals(4, fsm.getStatusMap().size());
		assertEquals("3", fsm.getStatus("SUSPENDED").getId());

		// Trace: NEW issue gives VALID, suspend gives SUSPENDED, issue from SUSPENDED has no
		// transition and gives NONE, and revoke gives REVOKED.
		Status s = fsm.getStatus("NEW");
		s = fire(fsm, s, "issue");
		assertSame(fsm.getStatus("VALID"), s);
		s = fire(fsm, s, "suspend");
		assertSame(fsm.getStatus("SUSPENDED"), s);
		assertSame(Status.NONE, fire(fsm, s, "issue"));
		s = fire(fsm, s, "revoke");
		assertSame(fsm.getStatus("REVOKED"), s);

		// revoke is allowed from VALID and SUSPENDED in that order; an unknown activity yields a
		// one-element array holding Status.NONE rather than an empty array.
		assertArrayEquals(new Status[] { fsm.getStatus("VALID"), fsm.getStatus("SUSPENDED") },
				fsm.getInitStatusByActivity("revoke"));
		assertArrayEquals(new Status[] { Status.NONE }, fsm.getInitStatusByActivity("unknown"));
		assertSame(Transition.NONE, fsm.getTransition("unknown"));
	}

	@Test
	public void unknownNamesResolveToNone() throws Exception {
		File f = tmp.newFile("fsm.xml");
		// The transition names an undefined status Z and the file declares no activity, so the
		// final status and the activity fall back to NONE; with no default machine named,
		// getDefaultFSM returns null.
		Files.write(f.toPath(), ("<fsm-config><fsm name=\"m\"><status id=\"1\" name=\"A\" desc=\"a\"/>"
				+ "<transition name=\"t\" activity=\"go\" initStatus=\"A\" finalStatus=\"Z\"/></fsm></fsm-config>")
				.getBytes(StandardCharsets.UTF_8));
		BaseFSMConfig cfg = load(f);
		assertEquals(null, cfg.getDefaultFSM());
		Transition t = ((BaseFSM) cfg.getFSM("m")).getTransition("t");
		assertEquals("A", t.getInitS().getName());
		assertSame(Status.NONE, t.getFinalS());
		assertEquals("NONE", t.getAct().getName());
	}

	@Test
	public void missingOrBrokenFileIsConfigException() throws Exception {
		try {
			// A missing file is reported with the message key rather than a path.
			load(new File(tmp.getRoot(), "missing.xml"));
			fail();
		} catch (ConfigException e) {
			assertEquals("error.file.not.find", e.getMessage());
		}
		File f = tmp.newFile("broken.xml");
		// The elements are never closed; only the exception type is checked here.
		Files.write(f.toPath(), "<fsm-config><fsm name=\"m\">".getBytes(StandardCharsets.UTF_8));
		try {
			load(f);
			fail();
		} catch (ConfigException e) {
		}
	}
}
