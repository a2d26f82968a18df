package tools;

/** Small helper around System.gc(). */
public final class MemoryManager {
  /**
   * Only requests a collection; the VM may defer or skip it.
   */
  public final void collectGarbage(){
    System.gc();
  }
}
