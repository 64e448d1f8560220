/*
 * Holds the inputs for a search over resource class configs (match type, result limit and name)
 * and, once run, the matches as DTOs. performExecute gets the ConfigAdministration bean and runs
 * searchResourceClassConfigs with the three inputs. It converts the business objects through
 * SessionConfigUtils.convert, then rethrows the three com.rsa.common exceptions it catches as the
 * command-layer exceptions with the same simple names. copyResult takes only the result array from
 * another instance, so this object keeps its own search inputs. reset clears the inputs and the
 * result together.
 */
package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.StringSearchType;
import com.rsa.common.SystemException;
import com.rsa.ims.session.ConfigAdministration;
import com.rsa.ims.session.ResourceClassConfig;

public class SearchResourceClassConfigsCommand extends TargetableCommand {

    private static final long serialVersionUID = 3790913896819502115L;

    private String name = null;

    private StringSearchType type = null;

    /**
     * Null until performExecute or copyResult assigns it, and still null after a search that
     * returns null, because SessionConfigUtils.convert passes a null array through unchanged.
     */
    private ResourceClassConfigDTO[] configs = null;

    /**
     * Defaults to 0, which isReadyToCallExecute rejects, so a caller must set a positive limit
     * before the command counts as ready.
     */
    private int limit = 0;

    public SearchResourceClassConfigsCommand() {
    }

    public SearchResourceClassConfigsCommand(StringSearchType type, int limit,
                                             String name) {
        this.type = type;
        this.limit = limit;
        this.name = name;
    }

    public void setConfigs(ResourceClassConfigDTO[] configs) {
        this.configs = configs;
    }

    public ResourceClassConfigDTO[] getConfigs() {
        return configs;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(StringSearchType type) {
        this.type = type;
    }

    public StringSearchType getType() {
        return type;
    }

    protected byte getTxOption() {
        return 1;
    }

    public void execute() throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException,
            InvalidConfigurationException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, InvalidConfigurationException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    public void reset() {
        type = null;
        limit = 0;
        name = null;
        configs = null;
    }

    /**
     * All three inputs are required: for example, a type of CONTAINS-style matching and a name of
     * "web" with limit 0 still yields false, and so does limit 10 with a null name.
     */
    protected boolean isReadyToCallExecute() {
        if (type == null || limit <= 0 || name == null) {
            return false;
        }
        return true;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * The cast assumes tc is a SearchResourceClassConfigsCommand, and any other type throws
     * ClassCastException. The array reference is shared with tc, not copied.
     */
    protected void copyResult(TargetableCommand tc) {
        configs = ((SearchResourceClassConfigsCommand) tc).configs;
    }

    protected void performExecute() throws CommandException, SystemException {
        // The bean lookup sits outside the try, so a failure there is not converted by the catches
        // below.
        ConfigAdministration ca = SessionConfigUtils.getConfigAdministration();
        try {
            ResourceClassConfig[] rcc = ca.searchResourceClassConfigs(type,
                                                                      limit,
                                                                      name);
            configs = SessionConfigUtils.convert(rcc);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
    }
}
