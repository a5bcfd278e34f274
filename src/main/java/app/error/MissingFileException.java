/*
 * Has no members of its own, so handlers that catch FileNotFoundException also catch this.
 */
package app.error;

import java.io.FileNotFoundException;

public class MissingFileException extends FileNotFoundException {
}
