package com.rsa.ims.common.instrumentation;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Fixed-size circular queue of event measures, providing statistics over the
 * events of the last 30 seconds.
 * 
 * The properties startTime and endTime are in milliseconds since January 1970.
 * 
 *******************************************************************************/
public class EventMeasureQueue {

    /** Lock guarding the queue */
    private final ReentrantReadWriteLock queueLock = new ReentrantReadWriteLock();

    /** The fixed-size circular queue */
    private final Event[] queue;

    /** The size of the queue */
    private static final int QUEUE_SIZE = 500;

    /** Index for next event to be added to the queue */
    private volatile int queueIndex;

    /** Total number of events registered */
    private volatile int numberOfEvents;

    /**
     * Default constructor
     * 
     */
    public EventMeasureQueue() {
        // Holds the most recent 500 events; once full, each new event overwrites the oldest slot.
        queue = new Event[QUEUE_SIZE];
        queueIndex = 0;
        numberOfEvents = 0;
    }

    /**
     * Registers an Event that starts now and ends now
     * 
     */
    public void registerEvent() {
        final long time = System.currentTimeMillis();
        registerEvent(new Event(time, time));
    }

    /**
     * Registers an Event that ends now
     * 
     * @param startTime the start time
     */
    public void registerEvent(final long startTime) {
        registerEvent(new Event(startTime, System.currentTimeMillis()));
    }

    /**
     * Registers the given Event
     * 
     * @param event the event to register
     */
    protected void registerEvent(final Event event) {
        // The write lock keeps the counter, slot and index updates atomic together, so readers
        // never see a half-written step.
        queueLock.writeLock().lock();
        try {
            // numberOfEvents keeps growing past the queue length; readers only compare it against
            // the length to know the queue has wrapped.
            numberOfEvents++;
            queue[queueIndex++] = event;
            if (queueIndex >= queue.length) {
                // Wraps to slot 0, so after 500 events queueIndex points at the oldest entry, the
                // next one to be overwritten.
                queueIndex = 0;
            }
        } finally {
            queueLock.writeLock().unlock();
        }
    }

    /**
     * @return the numberOfEvents
     */
    public int getNumberOfEvents() {
        // always lock for reads as the value is not thread-safe.
        queueLock.readLock().lock();
        try {
            return numberOfEvents;
        } finally {
            queueLock.readLock().unlock();
        }
    }

    /**
     * Get the number of events/second over the last 30 seconds
     * 
     * @return the number of events/second
     */
    public float getEventsPerSecond() {
        final EventsPerSecondCallback callback = new EventsPerSecondCallback();
        // Returns how many events are held, not how many fall in the 30 second window, so 0 means
        // the queue is empty.
        final int total = iterateOver30Seconds(callback);
        if (total > 0) {
            return callback.getResult();
        } else {
            return 0f;
        }
    }

    /**
     * Get the minimum duration of events in the last 30 seconds
     * 
     * @return the minimum duration
     */
    public int getMinimumDuration() {
        final MinimumDurationCallback callback = new MinimumDurationCallback();
        final int total = iterateOver30Seconds(callback);
        if (total > 0) {
            return callback.getResult();
        } else {
            return 0;
        }
    }

    /**
     * Get the average duration of events in the last 30 seconds
     * 
     * @return the average duration
     */
    public int getAverageDuration() {
        final AverageDurationCallback callback = new AverageDurationCallback();
        final int total = iterateOver30Seconds(callback);
        if (total > 0) {
            // The sum covers only events in the window and is divided by the number of those
            // events, e.g. 3 in-window events totalling 300 ms gives 100.
            return callback.getResult(total);
        } else {
            return 0;
        }
    }

    /**
     * Get the maximum duration of events in the last 30 seconds
     * 
     * @return the maximum duration
     */
    public int getMaximumDuration() {
        final MaximumDurationCallback callback = new MaximumDurationCallback();
        final int total = iterateOver30Seconds(callback);
        if (total > 0) {
            return callback.getResult();
        } else {
            return 0;
        }
    }

    /**
     * Iterate over each event in the queue from now until 30 seconds ago (or the start of the queue, which ever comes
     * first), invoking the callback once for each event thus retrieved.
     * 
     * @param callback callback to process each event
     * @return number of events held in the queue
     */
    protected int iterateOver30Seconds(final IterationCallback callback) {
        queueLock.readLock().lock();
        try {
            final Iterator<Event> iterator;
            int total;
            // When full, iteration starts just before queueIndex, the newest event, and ends at
            // queueIndex, the oldest.
            if (numberOfEvents >= queue.length) {
                total = queue.length;
                iterator = new RolloverReverseArrayIterator<Event>(queue, queueIndex);
            } else {
                total = queueIndex;
                // Queue is empty
                if (queueIndex == 0) {
                    return 0;
                }
                // Newest event is at queueIndex - 1 before the queue first wraps.
                iterator = new ReverseArrayIterator<Event>(queue, queueIndex - 1);
            }
            // Calculate 30 second boundary
            final long boundary = System.currentTimeMillis() - 30000L;
            while (iterator.hasNext()) {
                final Event event = iterator.next();
                // Events are visited newest to oldest, so the first one ending before the boundary
                // ends the scan, assuming end times are registered in order.
                if (event.getEndTime() < boundary) {
                    // no more records to process
                    break;
                }
                callback.process(event);
            }
            return total;
        } finally {
            queueLock.readLock().unlock();
        }
    }

    /**
     * Abstract callback class. Used to reuse code in iterator over the last thirty seconds to calculate stats
     * 
     */
    protected abstract static class IterationCallback {

        /**
         * Process the next event
         * 
         * @param event the event
         */
        public abstract void process(Event event);

    }

    /**
     * Simple class for holding event measures
     * 
     */
    protected static class Event {

        /** Start Time in milliseconds */
        private final long startTime;

        /** End Time in milliseconds */
        private final long endTime;

        /**
         * Constructor
         * 
         * @param startTime the start time
         * @param endTime the end time
         */
        public Event(final long startTime, final long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * @return the startTime
         */
        public long getStartTime() {
            return startTime;
        }

        /**
         * @return the endTime
         */
        public long getEndTime() {
            return endTime;
        }

        /**
         * @return the duration
         */
        public int getDuration() {
            // Truncated to int, so durations over about 24 days overflow.
            return (int) (endTime - startTime);
        }

    }

    /**
     * Callback class for EventsPerSeconds
     * 
     */
    private static class EventsPerSecondCallback extends IterationCallback {

        /** Record the "now" time to avoid re-generating repeatedly */
        private final long now;
        /** Oldest event timestamp */
        private long oldestEventTimestamp;
        /** Count the number of events in the last 30 seconds */
        private int numberOfValidEvents;

        /**
         * Default Constructor
         * 
         */
        public EventsPerSecondCallback() {
            now = System.currentTimeMillis();
            oldestEventTimestamp = now;
            numberOfValidEvents = 0;
        }

        /** {@inheritDoc}*/
        @Override
        public void process(final Event event) {
            // Events arrive newest first, so after the scan this holds the end time of the oldest
            // event in the window.
            oldestEventTimestamp = event.getEndTime();
            ++numberOfValidEvents;
        }

        /**
         * @return the result
         */
        public float getResult() {
            float result;
            final long lengthOfTime = now - oldestEventTimestamp;
            // With fewer than 500 in-window events the whole window is assumed covered, e.g. 150
            // events gives 5.0 per second. With 500, the queue fills before 30 seconds pass and
            // the real span is used instead.
            if ((numberOfValidEvents < 500) || (lengthOfTime == 0L)) {
                result = numberOfValidEvents / 30f;
            } else {
                // Counts intervals between events, e.g. 500 events spanning 10,000 ms gives 499 *
                // 1000 / 10000 = 49.9 per second.
                result = (numberOfValidEvents - 1) * 1000f / lengthOfTime;
            }
            return result;
        }

    }

    /**
     * Callback class for MinimumDuration
     * 
     */
    private static class MinimumDurationCallback extends IterationCallback {

        /** Minimum duration */
        private int minDuration;

        /** Whether any event in the window was processed */
        private boolean processed;

        /**
         * Default Constructor
         * 
         */
        public MinimumDurationCallback() {
            // Starts at MAX_VALUE so the first event always sets the minimum; getResult returns 0
            // when no event was processed.
            minDuration = Integer.MAX_VALUE;
            processed = false;
        }

        /** {@inheritDoc}*/
        @Override
        public void process(final Event event) {
            final int duration = event.getDuration();
            processed = true;
            if (duration < minDuration) {
                minDuration = duration;
            }
        }

        /**
         * @return the result
         */
        public int getResult() {
            return processed ? minDuration : 0;
        }

    }

    /**
     * Class for AverageDuration
     * 
     */
    private static class AverageDurationCallback extends IterationCallback {

        /** Accumulated duration */
        private long duration;

        /** Number of events in the window */
        private int count;

        /**
         * Default Constructor
         * 
         */
        public AverageDurationCallback() {
            duration = 0L;
        }

        /** {@inheritDoc}*/
        @Override
        public void process(final Event event) {
            duration += event.getDuration();
            ++count;
        }

        /**
         * @return the result
         */
        public int getResult(final int total) {
            return (count > 0) ? (int) (duration / count) : 0;
        }

    }

    /**
     * Callback class for MaximumDuration
     * 
     */
    private static class MaximumDurationCallback extends IterationCallback {

        /** Maximum duration */
        private int maxDuration;

        /**
         * Default Constructor
         * 
         */
        public MaximumDurationCallback() {
            // Starting at 0 means negative durations, where end is before start, never become the
            // maximum.
            maxDuration = 0;
        }

        /** {@inheritDoc}*/
        @Override
        public void process(final Event event) {
            final int duration = event.getDuration();
            if (duration > maxDuration) {
                maxDuration = duration;
            }
        }

        /**
         * @return the result
         */
        public int getResult() {
            return maxDuration;
        }

    }

    /**
     * Class to iterate over a circular buffer.
     * 
     * @param <T> class in the buffer
     */
    private static class RolloverReverseArrayIterator<T> implements Iterator<T> {

        private final T[] myArray; // the underlying array
        private int curr, end; // current index and index of the last element to return
        private boolean ended = false; // set once the last element has been returned

        /**
         * end is the index of the oldest element; iteration starts just before it and walks
         * backwards, wrapping from 0 to the last slot.
         */
        protected RolloverReverseArrayIterator(final T[] myArray, final int end) {
            if ((end >= 0) && (end <= (myArray.length - 1))) {

                this.myArray = myArray;
                if (end == 0) {
                    curr = this.myArray.length - 1;
                } else {
                    curr = end - 1;
                }
                this.end = end;
            } else {
                throw new ArrayIndexOutOfBoundsException("The end index is not in range");
            }
        }        
        public boolean hasNext() {
            return !ended;
        }

        public T next() {
            if (!ended) {
                // Reaching end marks the final element, so exactly myArray.length elements are
                // returned.
                if (curr == end) {
                    ended = true;
                }
                final int temp = curr;
                --curr;
                if (curr < 0) {
                    curr = myArray.length - 1;
                }
                return myArray[temp];
            } else {
                throw new NoSuchElementException("No more elements in the array");
            }

        }

        /**
         * Not Implemented
         */
        public void remove() {
            throw new UnsupportedOperationException("remove not supported");
        }

    }

    /**
     * Simple Iterator to work on an array
     * 
     * @param <T> class in the array
     */
    private static class ReverseArrayIterator<T> implements Iterator<T> {

        private final T[] myArray; // the underlying array
        private int curr; // current index

        /**
         * Constructor
         * 
         * @param myArray the array to work with
         * @param curr the array to start with
         */
        protected ReverseArrayIterator(final T[] myArray, final int curr) {
            // curr is the first index returned; elements are returned down to index 0.
            if ((curr >= 0) && (curr <= (myArray.length - 1))) {
                this.myArray = myArray;
                this.curr = curr;
            } else {
                throw new ArrayIndexOutOfBoundsException("The start index is not in range");
            }
        }

        /**
         * {@inheritDoc}
         */
        public boolean hasNext() {
            return curr >= 0;
        }

        /**
         * {@inheritDoc}
         */
        public T next() {
            if (curr >= 0) {
                return myArray[curr--];
            } else {
                throw new NoSuchElementException("No more elements in the array");
            }
        }

        /**
         * {@inheritDoc}
         */
        public void remove() {
            throw new UnsupportedOperationException("remove not supported");
        }

    }

}
