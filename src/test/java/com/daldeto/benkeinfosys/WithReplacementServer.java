package com.daldeto.benkeinfosys;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.daldeto.benkeinfosys.server.ReplacementServer;

/** A test class that talks to the replacement server: started before its tests, stopped after them. */
public abstract class WithReplacementServer {

	/**
	 * Static, so one server serves every test of the class. Its data is shared and changes carry
	 * over between tests.
	 */
	protected static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ReplacementServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
