/*
 * Pairs a principal with a set of action-name strings, and converts that set to and from a
 * comma-separated form. equals and hashCode both use the two fields and handle nulls, so equal
 * entries hash alike.
 */
package oracle.essbase.platform.security.beans;

import java.util.HashSet;
import java.util.Set;

public class PermissionEntry 
{
	private PrincipalEntry principalEntry;
	private Set<String> permissionActions;
	
	public PermissionEntry()
	{
	}
	
	/**
	 * The set is stored as given, not copied, so later changes made by the caller show through.
	 */
	public PermissionEntry(PrincipalEntry principalEntry,
						   Set<String> permissionActions)
	{
		this.principalEntry = principalEntry;
		this.permissionActions = permissionActions;
	}
	
	public void setPrincipalEntry(PrincipalEntry principalEntry)
	{
		this.principalEntry = principalEntry;
	}
	
	public PrincipalEntry getPrincipalEntry()
	{
		return principalEntry;
	}
	
	public void setPermissionActions(Set<String> permissionActions)
	{
		this.permissionActions = permissionActions;
	}
	
	public Set<String> getPermissionActions()
	{
		return permissionActions;
	}

	@Override
	public String toString()
	{
		return "[PrincipalEntry: " + principalEntry + " PermissionActions: " + permissionActions;
	}
	
	@Override
	public boolean equals(Object aThat)
	{
	    //check for self-comparison
	    if ( this == aThat ) return true;

	    if ( !(aThat instanceof PermissionEntry) ) return false;
	    PermissionEntry thatPermissionEntry = (PermissionEntry)aThat;

	    //check for null values
	    if ( this.principalEntry == null )
	    {
	        if ( thatPermissionEntry.principalEntry != null ) return false;
	    }
	    else if ( !this.principalEntry.equals(thatPermissionEntry.principalEntry) ) return false;
	    
	    if ( this.permissionActions == null )
	    {
	        if ( thatPermissionEntry.permissionActions != null ) return false;
	    }
	    else if ( !this.permissionActions.equals(thatPermissionEntry.permissionActions) ) return false;

	    //all comparisons have yielded equality
	    return true;
	}
	
	  /**
	   * With both fields null the result is 37 * 37 = 1369. Otherwise each non-null field's hash
	   * is folded in with the same multiplier, over the same fields that equals compares.
	   */
	  public int hashCode()
	  {
		    final int PRIME = 37;
		    int result = 1;

		    result = PRIME * result + (principalEntry == null ? 0 : principalEntry.hashCode());
		    result = PRIME * result + (permissionActions == null ? 0 : permissionActions.hashCode());

		    return result;
	  }
	  
	  /**
	   * Null elements are skipped, and commas go only between kept names. For example, {read,
	   * null, write} yields "read,write" or "write,read", depending on set order.
	   * permissionActions must not be null.
	   */
	  public String getCommaSeperatedActionString()
	  {
	      StringBuffer commaSeperatedActionString = new StringBuffer();
	      
	      // TODO - should we verify if all the permissionActions are valid.
	      for(String permissionAction : permissionActions)
	      {
	          if(permissionAction != null)
	          {
	              if(commaSeperatedActionString.length() > 0)
	              {
	                  commaSeperatedActionString.append(",");
	              }
	              commaSeperatedActionString.append(permissionAction);
	          }
	      }
	      
	      return commaSeperatedActionString.toString();
	  }
	  
	  /**
	   * Null input gives an empty set. split drops trailing empty strings but keeps inner ones, so
	   * "read,,write" yields {read, "", write}, while "read," yields {read}. Duplicates collapse
	   * into one element in the set.
	   */
	  public static Set<String> convertToSetFromCommaSeperatedString(String commaSeperatedString)
	  {
	      Set<String> retSet = new HashSet<String>();
	      
	      if(commaSeperatedString != null)
	      {
	          String[] arr = commaSeperatedString.split(",");
	          
	          for(String str : arr)
	          {
	              retSet.add(str);
	          }
	      }
	      
	      return retSet;
	  }
}
