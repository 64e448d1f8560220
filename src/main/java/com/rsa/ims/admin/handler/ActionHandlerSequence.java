/*
 * Runs a list of handlers in order as one composite handler, passing each handler the result
 * returned by the previous one. If a handler throws, the handlers already started, including the
 * failing one, are rolled back in reverse order and the original exception is rethrown.
 */
package com.rsa.ims.admin.handler;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ActionHandlerSequence extends AbstractActionHandler {

	private List<ActionHandler> handlers = new LinkedList<ActionHandler>();


	public ActionHandlerSequence() {
		super();
	}


	public ActionResult handleRequest(ActionRequest request, ActionResult result)
			throws LocalizableException, LocalizableSystemException {
		List<ActionHandler> haveRun = new LinkedList<ActionHandler>();

		ActionResult cResult = result;

		try {
			for (ActionHandler handler : this.handlers) {
				// Add the handler to haveRun before running in order to
				// try to enforce a rollback, even if the execution of the
				// handler fails in some way.
				haveRun.add(handler);

				cResult = handler.handleRequest(request, cResult);
			}

		} catch (LocalizableException e) {
			cResult = rollback(haveRun, request, cResult);
			throw e;
		} catch (LocalizableSystemException e) {
			cResult = rollback(haveRun, request, cResult);
			throw e;
		}

		return cResult;
	}

	public ActionResult rollback(ActionRequest request, ActionResult result) {
		return rollback(this.handlers, request, result);
	}



	public void addHandler(ActionHandler handler) {
		this.handlers.add(handler);
	}

	public void setHandlers(List<ActionHandler> handlers) {
		this.handlers = handlers;
	}

	public void setHandlers(ActionHandler[] handlers) {
		// Copies into a LinkedList because the list from Arrays.asList is fixed-size, and
		// addHandler would otherwise fail.
		this.handlers = new LinkedList<ActionHandler>(Arrays.asList(handlers));
	}


	/**
	 * Works on a reversed copy so the caller's list is left unchanged. For handlers A, B, C where
	 * B throws, the run list is [A, B], so B and then A are rolled back. A rollback that throws is
	 * skipped so the remaining ones still run.
	 */
	private ActionResult rollback(List<ActionHandler> hlrs, ActionRequest request, ActionResult result) {
		List<ActionHandler> rHandlers = new LinkedList<ActionHandler>(hlrs);
		Collections.reverse(rHandlers);

		ActionResult cResult = result;

		for (ActionHandler handler : rHandlers) {
			try {
				cResult = handler.rollback(request, cResult);
			} catch (Exception e) {
				// Eat the exception if something goes wrong
				// TODO Log the exception
			}
		}

		return cResult;
	}

}
