/*
 * Adapts a Spring TaskExecutor to the CommonJ WorkManager interface: each scheduled Work is handed
 * straight to the executor, and a work item wrapping that same Work is returned. setDelegate must
 * be called before schedule. waitForAll and waitForAny return immediately without inspecting the
 * items.
 */
package com.rsa.ims.common.workmanager;

import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import java.util.Collection;

import org.springframework.core.task.TaskExecutor;

public class SimpleCommonJWorkManager implements WorkManager {

  private TaskExecutor delegate;

  /**
   * Set the {@link TaskExecutor} to delegate to. Required.
   */
  public void setDelegate(TaskExecutor delegate) {
    this.delegate = delegate;
  }

  public WorkItem schedule(Work task) throws WorkException, IllegalArgumentException {
    try {
      // Runtime failures from the executor, such as a rejected task, are rethrown as the checked
      // WorkException.
      delegate.execute(task);
    } catch (RuntimeException re) {
      throw new WorkException(re);
    }
    return new SimpleWorkItem(task);
  }

  public WorkItem schedule(Work task, WorkListener listener) throws WorkException, IllegalArgumentException {
    try {
      delegate.execute(task);
    } catch (RuntimeException re) {
      throw new WorkException(re);
    }
    return new SimpleWorkItem(task);
  }

  public boolean waitForAll(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException {
    return true;
  }

  public Collection waitForAny(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException {
    return workItems;
  }

  /**
   * Returns the scheduled Work itself as its result and orders items by hash code, so two items
   * with equal hash codes compare as 0.
   */
  static final class SimpleWorkItem implements WorkItem {
    private final Work result;

    SimpleWorkItem(Work task) {
      this.result = task;
    }

    public Work getResult() throws WorkException {
      return result;
    }

    public int getStatus() {
      return 0;
    }

    public int compareTo(Object o) {
      return this.hashCode() < o.hashCode() ? -1 : (this.hashCode() > o.hashCode() ? 1 : 0);
    }
  }


}
