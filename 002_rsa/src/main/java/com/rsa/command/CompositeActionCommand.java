package com.rsa.command;

import com.rsa.common.SystemException;

/**
 * A command that executes a set of commands locally, one after the other.
 */
public class CompositeActionCommand extends TargetableCommand {
    
	private static final long serialVersionUID = 20071102L;

    
    /**
     * Executed in array order by performExecute(); copyResult relies on the result holding its
     * actions at the same indexes.
     */
    private TargetableCommand[]		actions;
    
    
    public TargetableCommand[] getActions() {
        return actions;
    }
    
    public void setActions(TargetableCommand[] actions) {
        this.actions = actions;
    }

    public void execute()    throws CommandException, SystemException {
        super.execute();
    }

        public void execute( CommandTarget target )
            throws CommandException, SystemException {
            super.execute( target );
        }


    public void reset() {
        actions = null;
    }

    protected void copyResult(TargetableCommand result) throws SystemException {
        // must copy result returned from each action being executed.
        TargetableCommand[] resultActions = ((CompositeActionCommand)result).getActions();
        // Result actions are matched by index, so the returned composite must hold the same number
        // of actions in the same order.
        for( int i = 0; i < actions.length; ++i ) {
            if( actions[i].hasReturnResult() )
                actions[i].copyResult(resultActions[i]);
        }
    }
    

    protected boolean hasReturnResult() {
        return true;
    }
    
        // the lowest category of all actions
        protected byte getCmdCategory() {
        // Starts at the largest byte value so any action's category lowers it; with an empty array
        // 0x7f is returned.
        byte cat = 0x7f;
            for(TargetableCommand a : actions) {
                if( a.getCmdCategory() < cat)
                    cat = a.getCmdCategory();
            }
            return cat;
        }
        
        protected byte getTxOption(){
        // Always reports a non-zero transaction option, so an EJBLocalTarget sends this composite
        // to the framework-managed path.
        return 1;
        }
        
        protected boolean isReadyToCallExecute() {
        // Requires at least one action, so a composite with no actions is never reported
        // ready to execute.
        return (this.actions != null) && (this.actions.length > 0);
        }
        
        protected void performExecute() throws CommandException, SystemException {
        // Every action runs locally in the same VM as the composite, not on the target the
        // composite itself was sent to.
        CommandTarget target = new LocalTarget();
            for( TargetableCommand a : actions ){
                a.execute( target );    
            }   
        }
}
