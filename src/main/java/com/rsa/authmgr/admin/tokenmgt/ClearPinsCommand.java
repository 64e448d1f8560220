package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class ClearPinsCommand extends TargetableCommand {


	private static final long serialVersionUID = 6011392355259660691L;
private String[] tokenGuids=null;

  /**
   * Constructs a new <code>ClearPinsCommand</code>.
   */
  public ClearPinsCommand() {
  }

  /**
   * Constructs a new <code>ClearPinsCommand</code> for a number of
   * {@link Token}s specified by an array of their GUIDs.
   * <p></p>
   * @param tokenGuids  array of GUIDs of the {@link Token} for which PIN to be cleared.
   */
  public ClearPinsCommand(String[] tokenGuids) {
    this.tokenGuids = tokenGuids;
  }

  /**
   * Gets array of  GUID(s) of the {@link Token}s for which PIN to be cleared.
   * <p></p>
   * @return array of GUIDs of the {@link Token} for which PIN to be cleared.
   */
  public String[] getTokenGuids(){
    return tokenGuids;
  }

  /**
   * Sets array of GUID(s) of the {@link Token}s for which PIN to be cleared.
   * <p></p>
   * @param tokenGuids  GUIDs of the {@link Token} for which PIN to be cleared.
   */
  public void setTokenGuids(String[] tokenGuids){
    this.tokenGuids = tokenGuids;
  }

  /**
   * Resets tokenGuids field to null.
   */
  public void reset() {
   tokenGuids=null;
  }

  /**
   * Overrides the parent method in order to implement a
   * ClearPinsCommand function.
   *
   * @throws  InsufficientPrivilegeException if no operation for
   * clearing PINs permission
   *
   * @throws  DataNotFoundException if the token administration
   * reports missing data
   *
   * @throws InvalidArgumentException if the tokenGuids array is empty,
   * or any token GUID in it is null, blank or cannot be parsed
   *
   * @throws ConcurrentUpdateException if the token administration
   * reports a concurrent update
   */
  protected void performExecute() throws CommandException,
                              ConcurrentUpdateException,
                              DataNotFoundException,
                              InsufficientPrivilegeException,
                              InvalidArgumentException,
                              SystemException {
	  Executive.execute(this);
  }

  protected boolean isReadyToCallExecute() {
    	return tokenGuids != null;
  }

  protected boolean hasReturnResult() {
    	return false;
  }

  private static final class Executive {

	    public static void execute(final ClearPinsCommand command)
	            throws InvalidArgumentException, InsufficientPrivilegeException,
	            DataNotFoundException, ConcurrentUpdateException {
	    	TokenAdministration ta = (TokenAdministration) ComponentUtils
	                .getBean(messages[5]);

	        int i = 0;
	        try {
	          if (command.tokenGuids.length == 0) {
	            throw new InvalidArgumentException(messages[4], messages[6]);
	          }
	          for (i = 0; i < command.tokenGuids.length; i++) {
	            String tokenGuid = command.tokenGuids[i];
	            try{
                    if (tokenGuid == null) {
                      throw new InvalidArgumentException(messages[8], messages[3]);
                    }
                    if ((tokenGuid = tokenGuid.trim()).length() == 0) {
                      throw new InvalidArgumentException(messages[0], messages[7]);
                    }
                    ta.clearTokenPin(GUID.parse(command.tokenGuids[i]));
                }catch (GUID.UnknownGUIDTypeException e) {
	                throw new InvalidArgumentException(messages[2],
	                                messages[1],
	                                new String[] {
	                                  command.tokenGuids[i],
	                                  String.valueOf(i) });
	              }
	          }
	        }
	        catch (com.rsa.common.InsufficientPrivilegeException e) {
	          throw new InsufficientPrivilegeException(e);
	        }
	        catch (com.rsa.common.DataNotFoundException e) {
	          throw new DataNotFoundException(e);
	        }
	        catch (com.rsa.common.ConcurrentUpdateException e) {
	          throw new ConcurrentUpdateException(e);
	        } catch (com.rsa.common.InvalidArgumentException e) {
	    		throw new InvalidArgumentException(e);
	    	}
	      }

	    private static final String[] messages = new String[] {
	    	decodeString(toXorChars("")), // 0
	    	decodeString(toXorChars("")), // 1
	    	decodeString(toXorChars("")), // 2
	    	decodeString(toXorChars("")), // 3
	    	decodeString(toXorChars("")), // 4
	    	decodeString(toXorChars("")), // 5
	    	decodeString(toXorChars("")), // 6
	    	decodeString(toXorChars("")), // 7
	    	decodeString(toXorChars("")) // 8
	    };

		private static char[] toXorChars(String s) {
			char[] data = s.toCharArray();
			if (data.length < 2)
				data[0] = (char) (data[0] ^ '\'');
		  return data;
		}

		// Decodes an encoded literal by XOR with a repeating five-value key.
		private static String decodeString(char[] a) {
			int size = a.length;
		
			int i = 0;
			int x = 0;
			int[] c2 = new int[5];
			c2[x++] = 0x74;
			c2[x++] = 0x2e;
			c2[x++] = 0x23;
			c2[x++] = 0x68;
			c2[x++] = 0x27;
		
			while (i < size) {
				a[i] = (char) (a[i] ^ c2[i++ % x]);
			}
		
			return new String(a).intern();
		}

	}
}
