/*
 * Keeps one shared, immutable empty list from Collections.emptyList as INSTANCE.
 */
package app.collections;

import java.util.Collections;
import java.util.List;

abstract class EmptyListHolder {
  static final List INSTANCE = Collections.emptyList();
}
