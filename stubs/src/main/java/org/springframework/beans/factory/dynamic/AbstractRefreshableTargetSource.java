/*
 * Stand-in for org.springframework.beans.factory.dynamic.AbstractRefreshableTargetSource,
 * from the Spring sandbox, which Maven Central does not serve.
 */
package org.springframework.beans.factory.dynamic;

import org.springframework.aop.TargetSource;

/**
 * A target source whose target is fetched by {@link #refreshedTarget()}: on
 * first use, on {@link #refresh()}, and, with auto-refresh on, when it was
 * marked modified or is older than the expiry time.
 */
public abstract class AbstractRefreshableTargetSource implements TargetSource, DynamicObject {

    private Object target;
    private boolean autoRefresh;
    private long expirySeconds;
    private boolean modified;
    private int refreshCount;
    private long lastRefreshMillis;

    /** @return the new target */
    protected abstract Object refreshedTarget();

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * @param expirySeconds how long a target serves before auto-refresh fetches it again; 0: for ever
     */
    public void setExpirySeconds(long expirySeconds) {
        this.expirySeconds = expirySeconds;
    }

    public long getExpirySeconds() {
        return expirySeconds;
    }

    /** Marks the target out of date: auto-refresh fetches it again on next use. */
    protected synchronized void markModified() {
        modified = true;
    }

    @Override
    public synchronized void refresh() {
        target = refreshedTarget();
        modified = false;
        refreshCount++;
        lastRefreshMillis = System.currentTimeMillis();
    }

    @Override
    public synchronized int getRefreshCount() {
        return refreshCount;
    }

    @Override
    public synchronized long getLastRefreshMillis() {
        return lastRefreshMillis;
    }

    private boolean expired() {
        return expirySeconds > 0 && System.currentTimeMillis() - lastRefreshMillis >= expirySeconds * 1000L;
    }

    @Override
    public synchronized Object getTarget() throws Exception {
        if (refreshCount == 0 || (autoRefresh && (modified || expired()))) {
            refresh();
        }
        return target;
    }

    @Override
    public synchronized Class getTargetClass() {
        return target == null ? null : target.getClass();
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public void releaseTarget(Object target) {
    }
}
