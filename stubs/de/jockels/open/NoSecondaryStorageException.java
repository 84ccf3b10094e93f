// Stand-in for the secondary storage library, which no registry serves.
package de.jockels.open;

public class NoSecondaryStorageException extends Exception {
}
