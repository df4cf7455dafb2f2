package unnamed;

/**
 * Resolves a file by name to a {@link ResolvedFile} instance. The details of how this is done
 * are left to the implementing class.
 */
public interface FileResolver {

  /**
   * Resolves a file by name.
   *
   * @param fileName Name of the file to resolve
   * @return ResolvedFile referencing the file
   */
  ResolvedFile resolve(String fileName);

  /**
   * Resolves a file by name and type.
   *
   * @param fileName Name of the file to resolve
   * @param type     Type of file to reference
   * @return ResolvedFile referencing the file
   */
  ResolvedFile resolveTyped(String fileName, FileType type);

  /**
   * Resolves an external file by name.
   *
   * @param fileName Name of the file to resolve
   * @return ResolvedFile referencing the file
   */
  ResolvedFile resolveExternal(String fileName);

  /**
   * Returns the root path
   */
  String getRootPath();

  /**
   * Returns the external root path
   */
  String getExternalRoot();

  /**
   * Enumeration of file types that can be handled by {@link FileResolver}
   */
  public enum FileType {
    /**
     * Values accepted by resolveTyped. How each maps to a location is left to the implementation.
     */
    Classpath, Internal, External, Absolute, Local
  }
}
