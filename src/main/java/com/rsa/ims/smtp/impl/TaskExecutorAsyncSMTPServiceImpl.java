package com.rsa.ims.smtp.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.smtp.AsyncSMTPService;
import com.rsa.ims.smtp.SMTPMessage;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.task.TaskExecutor;

/**
 * Asynchronous SMTP service that relies on Spring's TaskExecutor and a pool of handler beans.
 * <p>
 * <b>Important</b>: Instances of this class <em>must</em> have {@link #destroy} invoked on the instance when it is no
 * longer needed in order to allow an orderly shutdown.
 * <p/>
 * It is up to the caller to properly dimension the TaskExecutor and pool to account for any throttling that may be in
 * place for outgoing email.
 */
public class TaskExecutorAsyncSMTPServiceImpl
        implements AsyncSMTPService, BeanFactoryAware, InitializingBean, DisposableBean, Runnable {
    private TaskExecutor taskExecutor;

    private int capacity;

    private BeanFactory beanFactory;

    private BlockingQueue<TaskExecutorSMTPServiceHandler> pool;
    private BlockingQueue<SMTPMessage> queue;

    private volatile boolean done;
    private Thread dispatcher;

    public TaskExecutorAsyncSMTPServiceImpl() {
    }

    /**
     * Required for use with a TaskExecutorSMTPServiceHandler.
     *
     * @param taskExecutor Spring's TaskExecutor that will be used to execute outgoing emails.
     */
    public void setTaskExecutor(final TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    /**
     * Required for use with a TaskExecutorSMTPServiceHandler.
     * <p>
     * Note: the capacity dictates the number of handler instances this class will create and place in a pool, and so
     * the maximum number of emails being delivered at the same time.
     * <p>
     * <em>The capacity parameter is also used as a throttling mechanism.</em> Once the pool of handlers is empty, no
     * more messages are dispatched until a handler is returned.
     *
     * @param capacity the number of handler instances that will be used to solicit worker threads from the TaskExecutor.
     */
    public void setCapacity(final int capacity) {
        this.capacity = capacity;
    }

    /**
     * Required for use with a TaskExecutorSMTPServiceHandler.
     * <p>
     * Needed to resolve handler instances using the "TaskExecutorSMTPServiceHandler" bean name.
     *
     * @param beanFactory Spring's standard BeanFactory implementation.
     */
    public void setBeanFactory(final BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    public void afterPropertiesSet() throws Exception {
        // With fewer than two handlers the pool offers no concurrency, so such a configuration is
        // rejected at startup.
        if (capacity < 2) {
            throw new FatalBeanException("Pool capacity must be at least 2");
        }

        // The bounded pool holds exactly capacity handlers, so handlers returning after a run
        // always fit and offer never fails.
        this.pool = new ArrayBlockingQueue<TaskExecutorSMTPServiceHandler>(capacity);

        for (int i = 0; i < capacity; ++i) {
            // The bean is expected to be prototype-scoped so each lookup yields a distinct
            // handler; a singleton would put one instance in the pool several times.
            TaskExecutorSMTPServiceHandler handler =
                (TaskExecutorSMTPServiceHandler)this.beanFactory.getBean("TaskExecutorSMTPServiceHandler");
            handler.setPool(pool);
            this.pool.offer(handler);
        }

        this.queue = new LinkedBlockingQueue<SMTPMessage>();
        this.done = false;
        this.dispatcher = new Thread(this, "TaskExecutorAsyncSMTPServiceImpl dispatcher thread");
        // As a daemon the dispatcher does not keep the JVM alive if destroy is never called.
        this.dispatcher.setDaemon(true);
        // Handler code runs on this thread's class loader, so it is pinned to the one that loaded
        // this class.
        this.dispatcher.setContextClassLoader(this.getClass().getClassLoader());
        this.dispatcher.start();
    }

    public void destroy() throws Exception {
        // The flag must be set before the interrupt so the loop exits instead of retrying the
        // take.
        this.done = true;
        this.dispatcher.interrupt();
        this.dispatcher.join();

        // Only handlers currently idle in the pool are destroyed; one still running when this
        // executes is returned afterwards and not destroyed. Messages left in the queue are
        // discarded.
        for (TaskExecutorSMTPServiceHandler handler : pool) {
            handler.destroy();
        }
    }

    /**
     * Submit an SMTP request for asynchronous handling.
     *
     * @param msg the fully formed SMTP message to be sent.
     *
     * @see AsyncSMTPService#sendMail
     */
    public void sendMail(final SMTPMessage msg) throws InvalidArgumentException {
        if (msg == null) {
            throw new InvalidArgumentException("Invalid message argument", "INVALID_ARGUMENT");
        }

        // The queue is unbounded, so offer always succeeds and sendMail never blocks, but a
        // backlog can grow without limit.
        this.queue.offer(msg);
    }

    /**
     * Dispatcher loop connecting the message queue and the handler pool.
     * <p>
     * Acts as a buffer between submitting SMTP requests via {@link #sendMail(SMTPMessage)} and having those messages
     * executed as soon as possible, so that {@link #sendMail(SMTPMessage)} never blocks.
     * <p>
     * This thread blocks on the pool and runs tasks as soon as handlers are available.
     */
    public void run() {
        while (!done) {
            try {
                // Blocks until a message arrives; an interrupt from destroy lands here and ends
                // the loop because done is already true.
                final SMTPMessage msg = queue.take();

                try {
                    //  This will block if the pool is empty, which represents all handlers being in use.
                    final TaskExecutorSMTPServiceHandler task = pool.take();

                    // The message must be set before the task reaches the executor, since the
                    // handler reads it on a worker thread.
                    task.setMsg(msg);
                    // Initialization runs on the dispatcher thread so that concurrent worker runs
                    // do not each initialize.
                    task.initializeIfRequired();
                    this.taskExecutor.execute(task);
                } catch (InterruptedException e) {
                    //  Simply resubmit msg if we are interrupted
                    queue.offer(msg);
                }
            } catch (InterruptedException e) {
                //  Just loop around until we finally get a message
            }
        }
    }
}
