package com.rsa.ims.topology.servlets;

import com.rsa.command.CommandException;
import com.rsa.command.ConnectionFactory;
import com.rsa.common.SystemException;
import com.rsa.topology.GetTopologyCommand;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A custom, simple health-check servlet that tells if this is a primary site (active or passive).
 */
public class IMSHealthCheckServlet extends HttpServlet {
	private static final long serialVersionUID = -6062950594972822959L;
	// Strings to map the URIs for the supported operations to
	private static final String IS_PRIMARY = "/isPrimarySite";
	/**
	 * Matched exactly against the request path info, so a trailing slash or different case falls
	 * through to the 400 response.
	 */
	private static final String IS_RUNNING = "/isRunning";
	// The init-param in the web.xml that contains the name of the target we want to use for our command
	private static final String INIT_PROP_TARGET_NAME = "commandTargetName";

	// The name of the Command Target we use to talk to the server
	private String targetName;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Read once at init; if the init-param is absent this stays null and every later command
		// lookup uses a null target name.
		targetName = config.getInitParameter(INIT_PROP_TARGET_NAME);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// get the path part of the URI and decide what to do
		String path = req.getPathInfo();
		// The constant is the receiver of equals, so a request with no path info (null) is safe
		// and lands in the unsupported branch.
		if (IS_PRIMARY.equals(path)) {
			this.isPrimary(resp);
		} else if (IS_RUNNING.equals(path)) {
			this.isRunning(resp);
		} else {
			resp.setContentType("text/plain");
			resp.getOutputStream().println("Unsupported operation requested");
			// The status is set after the body is written; if the response has already been
			// committed by then, the 400 is not sent.
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// This servlet doesn't handle POSTs
		resp.setContentType("text/plain");
		resp.getOutputStream().println("Unsupported operation requested");
		// POST never does work here; the same 400 answer as an unknown GET path.
		resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	}

	/**
	 * Determine if this server is the primary site (which means it should be active)
	 * @param resp where the answer is displayed
	 */
	private void isPrimary(HttpServletResponse resp) throws IOException {
		try {
			GetTopologyCommand tCmd = new GetTopologyCommand();
			tCmd.execute(ConnectionFactory.getTarget(targetName));
			// Only a successful command reaches this point, so a non-primary node answers NO with
			// 503 instead of an error.
			boolean primary = tCmd.isPrimary();
			showYesNo(resp, primary);
		} catch (CommandException | SystemException e) {
			// This will return a HTTP status code of 503, which tells the
			// calling node that we couldn't talk to the local server
			resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		}
	}

	/**
	 * Determine if the server is running
	 * @param resp where the answer is displayed
	 */
	private void isRunning(HttpServletResponse resp) throws IOException {
		try {
			GetTopologyCommand tCmd = new GetTopologyCommand();
			tCmd.execute(ConnectionFactory.getTarget(targetName));
			// Just catch the successfully-executed command,
			// then report that the server is running.
			showYesNo(resp, true);
		} catch (IOException e) {
			// Failures writing the response are passed on
			throw e;
		} catch(Exception e) {
			// Any failure other than a write error counts as not running and answers NO with 503,
			// so callers read an unreachable server and a stopped one the same way.
			showYesNo(resp,false);
		}
	}

	private void showYesNo(HttpServletResponse resp, boolean yes)
	throws IOException {
		resp.setContentType("text/plain");
		// Body is written before the status; the status only takes effect while the response is
		// not yet committed.
		resp.getOutputStream().println((yes ? "YES" : "NO"));
		if (yes) {
			resp.setStatus(HttpServletResponse.SC_OK);
		} else {
			resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		}
	}
}
