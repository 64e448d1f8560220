/*
 * Builds parameterized insert, select, update and delete SQL for one table by filling placeholder
 * tokens in fixed statement templates. setTableName must be called before any build method,
 * because every statement splices in the table name and a null name makes the builder's replace
 * throw. Column lists come from the caller's mask, values become "?" markers for later binding,
 * and the where text comes straight from a FilterSQL.
 */
package com.rsa.ims.admin.dal.factory.impl;

import com.rsa.ims.admin.dal.factory.SqlFactory;
import com.rsa.ims.common.search.FilterSQL;

import java.util.List;

public class SingleTableSqlFactory implements SqlFactory
{
  /**
   * Each token appears at most once per template, which suits replace, since it substitutes only
   * the first match.
   */
  private static final String T_COLUMNS = "__COLUMNS__"; //$NON-NLS-1$
  private static final String T_VALUES = "__VALUES__"; //$NON-NLS-1$
  private static final String T_WHERE_CLAUSE = "__WHERE_CLAUSE__"; //$NON-NLS-1$
  private static final String T_TABLE_NAME = "__TABLE_NAME__"; //$NON-NLS-1$
  
  // SQL statement bases
  private static final String BASE_INSERT = "insert into " + T_TABLE_NAME + " (" + T_COLUMNS + ") values (" + T_VALUES + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  private static final String BASE_SELECT = "select " + T_COLUMNS + " from " + T_TABLE_NAME + " " + T_WHERE_CLAUSE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  private static final String BASE_UPDATE = "update " + T_TABLE_NAME + " set " + T_COLUMNS + " " + T_WHERE_CLAUSE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
  private static final String BASE_DELETE = "delete from " + T_TABLE_NAME + " " + T_WHERE_CLAUSE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  
  private String tableName = null;

  @Override
  public String buildCreateSql(List<String> mask)
  {
    // The mask must hold at least one column, since an empty list makes buildColumnClause call
    // substring(0, -1), which throws. For mask [a, b] on table T the result is "insert into T
    // (a,b) values (?,?)".
    StringBuilder create = new StringBuilder(BASE_INSERT);
    
    replace(create, T_COLUMNS, buildColumnClause(mask));
    replace(create, T_VALUES, buildInsertValuesStr(mask.size()));
    replace(create, T_TABLE_NAME, tableName);
    
    return create.toString();
  }

  @Override
  public String buildReadSql(List<String> mask, FilterSQL filter)
  {
    StringBuilder read = new StringBuilder(BASE_SELECT);
    
    replace(read, T_COLUMNS, buildColumnClause(mask));
    // A null filter yields an empty clause, which leaves a trailing space after the table name.
    replace(read, T_WHERE_CLAUSE, buildWhereClause(filter));
    replace(read, T_TABLE_NAME, tableName);
    
    return read.toString();
  }

  @Override
  public String buildDeleteSql(FilterSQL filter)
  {
    StringBuilder delete = new StringBuilder(BASE_DELETE);
    replace(delete, T_TABLE_NAME, tableName);
    replace(delete, T_WHERE_CLAUSE, buildWhereClause(filter));
    return delete.toString();
  }
  
  @Override
  public String buildUpdateSql(List<String> mask, FilterSQL filter)
  {
    return buildUpdateSql(mask, filter, null);
  }
  
  /**
   * Each mask column becomes "col=?" and each special term is appended as given, so mask [a, b]
   * with terms ["c=c+1"] gives the set list "a=?,b=?,c=c+1".
   */
  public String buildUpdateSql(List<String> mask, FilterSQL filter,
      List<String> specialTerms)
  {
    StringBuilder update = new StringBuilder(BASE_UPDATE);
    
    replace(update, T_TABLE_NAME, tableName);
    replace(update, T_COLUMNS, buildColumnUpdateClause(mask, specialTerms));
    replace(update, T_WHERE_CLAUSE, buildWhereClause(filter));
    return update.toString();
  }

  @Override
  public void setTableName(String tableName)
  {
    this.tableName = tableName;
  }
  
  private String buildWhereClause(FilterSQL filter)
  {
    // The condition is inserted verbatim, because the templates carry no where keyword of their
    // own.
    return (filter == null ? "" : filter.getSQLCondition().trim()); //$NON-NLS-1$
  }
  
  private String buildInsertValuesStr(int nVals)
  {
    // Starts with one marker and adds one for each further value, so 3 gives "?,?,?" while 0 or 1
    // both give "?".
    StringBuilder sb = new StringBuilder("?"); //$NON-NLS-1$
    for (int ii = 1; (ii < nVals); ii++)
    {
      sb.append(",?"); //$NON-NLS-1$
    }
    return sb.toString();
  }
  
  private String buildColumnClause(List<String> colNames)
  {
    StringBuilder sb = new StringBuilder();
    for (String col : colNames)
    {
      sb.append(col).append(","); //$NON-NLS-1$
    }
    // Drops the trailing comma.
    return sb.substring(0, sb.length() - 1);
  }
  
  private String buildColumnUpdateClause(List<String> colNames, List<String> specialTerms)
  {
    StringBuilder sb = new StringBuilder();
    
    for (String col : colNames)
    {
      sb.append(col).append("=?,"); //$NON-NLS-1$
    }
    
    if (specialTerms != null)
    {
      for (String t : specialTerms)
      {
        sb.append(t).append(","); //$NON-NLS-1$
      }
    }
    // Removes the last comma; with no columns and no terms the builder is empty and substring(0,
    // -1) throws.
    return sb.substring(0, sb.length() - 1);
  }
  
  private void replace(StringBuilder sb, String token, String replacement)
  {
    // If the token is absent, the builder is left unchanged.
    int pos = sb.indexOf(token);
    if ((pos > -1) && (pos < sb.length()))
    {
      sb.replace(pos, pos + token.length(), replacement);
    }
  }
}
