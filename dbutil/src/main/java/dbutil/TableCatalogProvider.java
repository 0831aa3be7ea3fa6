package dbutil;

/**
 * Something that holds a table catalog, e.g. a database viewer.
 */
public interface TableCatalogProvider {

  /**
   * The catalog of tables and views this object currently holds.
   */
  public TableCatalog getTableCatalog();

}
