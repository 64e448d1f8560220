package com.rsa.command;

import com.rsa.common.SystemException;

/**
 * <p>A special command used for managing a group of commands whose results 
 * could be rolled up to the client in order to minimize connection or network round trips.</p>
 * 
 * <p>
 * After the command is executed, return result is in this command, and the individual command within {@link #actions}
 * are filled with their return result to the extent that the individual commands return true from {@link TargetableCommand#hasReturnResult()} 
 * </p>
 * 
 */
public class CompositeActionCommand extends TargetableCommand {
	/** the serial version id. */
	private static final long serialVersionUID = 20071102L;
	
    /** 
     * Holds the targetable commands that were requested to be executed.
     */
	private TargetableCommand[] actions;

    /**
     * Returns the command elements that made this action.
     * @return the command elements that made this action.
     */
	public TargetableCommand[] getActions() {
		// Returns the stored array itself, so changes a caller makes to its elements are seen by
		// this command.
		return actions;
	}
	
    
    /**
     * Sets the elements of the command.
     * @param actions the elements of the command.
     */
	public void setActions(TargetableCommand[] actions) {
		this.actions = actions;
	}

	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget ct) throws CommandException,
			SystemException {
		super.execute(ct);
	}

	@Override
	public void reset() {
		// Only the actions are cleared; afterwards isReadyToCallExecute returns false, and
		// getCmdCategory or copyResult throw NullPointerException.
		actions = null;
	}

	@Override
	protected void copyResult(TargetableCommand tc) throws SystemException {
		// Pairs results with actions by index, so the result must hold the same number of actions
		// in the same order.
		TargetableCommand[] results = ((CompositeActionCommand)tc).getActions();
		for (int i=0 ; i<actions.length ; i++) {
			// An action without a return result leaves its slot untouched, whatever results holds
			// at that index; a shorter results array throws ArrayIndexOutOfBoundsException.
			if (actions[i].hasReturnResult())
				actions[i].copyResult(results[i]);
		}
	}

	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	@Override
	protected byte getCmdCategory() {
		// Starts at Byte.MAX_VALUE so the result is the lowest category among the actions; with no
		// actions it stays 127, and a null array throws.
		byte category = Byte.MAX_VALUE;
		for(TargetableCommand action:actions) {
			if (action.getCmdCategory() < category)
				category = action.getCmdCategory();
		}
		return category;
	}

	@Override
	protected byte getTxOption() {
		// The composite always reports transaction option 1, whatever the actions' own options
		// are.
		return 1;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Needs at least one action; a null or empty array is not executed as a composite.
		if (this.actions != null && this.actions.length > 0)
			return true;
		return false;
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		// Each action runs on a new LocalTarget in array order, so a failing action stops the
		// rest.
		CommandTarget ct = new LocalTarget();
		for(TargetableCommand action:actions) {
			// Every action receives the one target created above, so anything an action leaves on
			// it is visible to the later actions.
			action.execute(ct);
		}
	}

 
    
}
