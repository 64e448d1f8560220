package com.rsa.ims.common.instrumentation;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Utility class to store limited number of events in a circular queue. Designed to hold last 500 events.
 *
 */
public class EventMeasureQueue {

	/**
	 * Number of events queue can hold.
	 */
	private static final int QUEUE_SIZE = 500;

	/**
	 * Number of milliseconds in 1 second
	 */
	private static final int MILISECONDS_IN_SECOND = 1000;

	/**
	 * Number of seconds to get events for to calculate min/max/average duration.
	 */
	private static final int SECONDS_WINDOW = 30;

	/**
	 * In single CPU environment it shouldn't be a big problem to enforce consistency via synchronized(). However, when system is running on multi-cpu
	 * environment, this method could become a bottleneck. Implement a faster locking mechanism using read-write lock.
	 */
	private final ReentrantReadWriteLock queueLock = new ReentrantReadWriteLock();

	/**
	 * Storage array of events. Array is randomly accessible and is filled in circular manner.
	 */
	private final Event[] queue = new Event[QUEUE_SIZE];

	/**
	 * Variable to hold number of completed events. The counter is never reset.
	 */
	private volatile int numberOfEvents;

	/**
	 * Unique queue specific information. To keep the specific implementation for queue in one object, keep track of current index in the array of events.
	 */
	private volatile int queueIndex = 0;

	public EventMeasureQueue() {
		numberOfEvents = 0;
	}

	/**
	 * Register new event. Use new {@link Event} to hold information. Set both start and end time to current/end time.
	 * 
	 */
	public void registerEvent() {
		// Precision of a method used to retrieve current time is in milliseconds. We will not care for any possible rounding errors but we should not
		// allow negative duration time.
		long timestamp = System.currentTimeMillis();
		// Start and end are the same instant, so the event has zero duration.
		registerEvent(new Event(timestamp, timestamp));
	}

	/**
	 * Register new event. Use new {@link Event} to hold information. In such case, the method which calls this method will provide only start time. Assume
	 * that the end time is now. Use {@link System#currentTimeMillis()} to get current time.
	 * 
	 * @param startTime
	 *            - the time event started.
	 */
	public void registerEvent(long startTime) {
		// A start later than now is not rejected and gives a negative duration.
		registerEvent(new Event(startTime, System.currentTimeMillis()));
	}

	/**
	 * Most generic method used. All additional methods are here just for convenience. The reason behind having one last method is that Event object could
	 * be used in registering events with more parameters.
	 * 
	 * @param event
	 *            - event to be registered.
	 */
	protected void registerEvent(Event event) {
		// Events must be registered in non-decreasing end-time order, because the 30-second scan
		// stops at the first end time older than its window.
		queueLock.writeLock().lock();
		try {
			// The counter is an int and is never reset, so after Integer.MAX_VALUE events it wraps
			// negative and iterateOver30Seconds would fall into the not-full branch.
			numberOfEvents++;
			// Count and slot are updated under the same write lock so readers never see one
			// without the other.
			queue[queueIndex++] = event;

			if (queueIndex >= queue.length) {
				// After this reset queueIndex always points at the oldest slot, which is also the
				// slot the next event overwrites.
				queueIndex = 0;
			}
		} finally {
			queueLock.writeLock().unlock();
		}
	}

	/**
	 * Provides total number of completed events.
	 * 
	 * @return number of events registered
	 */
	public int getNumberOfEvents() {
		queueLock.readLock().lock();
		try {
			// Taking the read lock makes this wait for a registration in progress.
			return numberOfEvents;
		} finally {
			queueLock.readLock().unlock();
		}
	}

	/**
	 * Calculates average events per second for the last 30 seconds.
	 * 
	 * @return average number of events per second
	 */
	public float getEventsPerSecond() {
		// Callbacks keep state, so each call needs a new one; this one reads the clock when
		// created, a moment before the scan computes its own cutoff.
		EventsPerSecondCallback callback = new EventsPerSecondCallback();
		// A positive size only means the queue is non-empty; the callback may still have seen no
		// event within the window.
		if (iterateOver30Seconds(callback) > 0) {
			return callback.getResult();
		} else {
			return 0;
		}
	}

	/**
	 * Get minimum execution time of the event for the last 30 seconds.
	 * 
	 * @return minimum execution time in milliseconds
	 */
	public int getMinimumDuration() {
		MinimumDurationCallback callback = new MinimumDurationCallback();
		// If the queue has events but none ended in the last 30 seconds, the callback returns 0.
		if (iterateOver30Seconds(callback) > 0) {
			return callback.getResult();
		} else {
			return 0;
		}
	}

	/**
	 * Get average duration of calculated event for the last 30 seconds.
	 * 
	 * @return average execution duration in milliseconds
	 */
	public int getAverageDuration() {
		AverageDurationCallback callback = new AverageDurationCallback();
		// A non-empty queue with no recent events still reaches getResult, which then returns 0
		// because count is 0.
		int queueSize = iterateOver30Seconds(callback);
		if (queueSize > 0) {
			return callback.getResult();
		} else {
			return 0;
		}
	}

	/**
	 * Get maximum duration of captured event over last 30 seconds.
	 * 
	 * @return value in milliseconds which represents the biggest duration of completed event.
	 */
	public int getMaximumDuration() {
		MaximumDurationCallback callback = new MaximumDurationCallback();
		if (iterateOver30Seconds(callback) > 0) {
			return callback.getResult();
		} else {
			return 0;
		}
	}

	/**
	 * Iterates the queue from the newest to the oldest event and passes each event which ended within the last 30 seconds to the callback. Iteration
	 * stops at the first event that ended earlier.
	 * 
	 * @param callback
	 *            - is a callback function which will process each iteration of the event for the last 30 seconds.
	 * @return number of events held in the queue, 0 if the queue is empty
	 */
	protected int iterateOver30Seconds(IterationCallback callback) {
		queueLock.readLock().lock();
		try {
			int queueSize;
			Iterator<Event> i;
			// Once 500 events have been registered every slot is filled, so iteration must wrap
			// around from queueIndex.
			if (numberOfEvents >= queue.length) {
				// Queue is full of data. Start itetaring from the last added item to the one which is added first. Continue iteration until it is
				// hit or have 30-second difference between now and queued item end time. Whatever comes first.
				queueSize = queue.length;
				// queueIndex is in 0..499 here, which the iterator's range check requires;
				// iteration ends at the oldest slot.
				i = new RolloverReverseArrayIterator<Event>(queue, queueIndex);
			} else {
				// Start iterating array starting from last element to the first. Queue in this case not full. No rollover required and all the
				// values in queue are prior to the queueIndex counter.
				queueSize = queueIndex;
				if (queueIndex == 0) {
					// No events in the array registered
					return 0;
				}
				// queueIndex - 1 is the newest event; slots above it are still null and are never
				// visited.
				i = new ReverseArrayIterator<Event>(queue, queueIndex - 1);
			}
			// Example: with now = 100000, events ending before 70000 are excluded.
			long thirtySecondsAgo = System.currentTimeMillis() - SECONDS_WINDOW * MILISECONDS_IN_SECOND;

			// At most queueSize events are visited, and the loop stops at the first one outside
			// the window, so its cost follows the number of recent events.
			while (i.hasNext()) {
				Event event = i.next();
				long eventTimestamp = event.getEndTime();
				// Events are guaranteed to be returned in descending order by end date.
				if (eventTimestamp < thirtySecondsAgo) {
					// Clearly we do not need any events which are completed earlier than 30 seconds ago. Return control right away.
					break;
				} else {
					// The callback runs while the read lock is held, so registerEvent waits until
					// it returns.
					callback.process(event);
				}
			}
			// This is the number of queued events, not the number passed to the callback.
			return queueSize;
		} finally {
			queueLock.readLock().unlock();
		}
	}

	/**
	 * Iterator which iterates the object in the array starting from the last element and continuing up to the first element written starting from last
	 * index.
	 * <p>
	 * This definitely needs to be unit tested if anything changes. It is a fairly complex mechanism which could easily be broken with some simple
	 * changes in the queue rollover and it's index calculation.
	 * 
	 * 
	 */
	private static class RolloverReverseArrayIterator<T> implements Iterator<T> {
		/**
		 * My immutable array of object.
		 */
		private final T[] myArray;

		/**
		 * Current index in the {@link #myArray}.
		 */
		private int curr;

		/**
		 * Last element of the array. Once last element is provided, remember that we've ended now.
		 */
		private final int end;

		/**
		 * Flag which point out that iterator has ended.
		 */
		private boolean ended = false;

		/**
		 * Constructs an iterator for the array.
		 * <p>
		 * Iteration starts at the element just before end. If end = 0 then iteration starts at the last element in the array.
		 * 
		 * @param objects
		 *            The array over which to iterate
		 * @param end
		 *            The point at which to perform last element to iterate.
		 * @throws ArrayIndexOutOfBoundsException
		 *             if the end index is not in range
		 */
		protected RolloverReverseArrayIterator(T[] objects, int end) {
			// end must be a valid index; with end = 0 iteration runs 499, 498, ... down to 0.
			if (end < 0 || end > objects.length - 1) {
				// Thrown for an end outside 0..length - 1, which covers any index on an empty
				// array.
				throw new ArrayIndexOutOfBoundsException("The end index is not in range");
			} else {
				myArray = objects;
				// With end = 0 the slot before it wraps to the top of the array.
				if (end == 0) {
					curr = (myArray.length - 1);
				} else {
					// Example: end = 3 on a 500-slot array visits 2, 1, 0, 499, ..., 3, which is
					// all 500 slots once.
					curr = (end - 1);
				}
				this.end = end;
			}
		}

		/**
		 * Do we have anything next to be returned in the iteration
		 * 
		 * @see java.util.Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			// Exactly myArray.length elements are returned: from end - 1 downward, wrapping,
			// through end.
			return !ended;
		}

		/**
		 * Get the next element in the iteration
		 * 
		 * @see java.util.Iterator#next()
		 * @exception NoSuchElementException
		 *                If the array has no more elements
		 */
		@Override
		public T next() {
			if (ended) {
				throw new NoSuchElementException("No more elements in the array");
			}
			// The element at end is still returned; ended only stops the following call.
			if (curr == end) {
				ended = true;
			}

			int index = curr;
			curr--;
			if (curr < 0) {
				// Rollover: continue from the top of the array.
				curr = myArray.length - 1;
			}
			// In a full queue every slot has been written, so no null is returned.
			return myArray[index];
		}

		/**
		 * Not implemented and should never be used
		 * 
		 * @see java.util.Iterator#remove()
		 */
		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not supported");
		}
	}

	/**
	 * Iterator which iterates the object in the array starting from the last element and continuing up to first element.
	 * <p>
	 * {@link ReverseArrayIterator} is created for events queue to optimize the number of iterations required for minimum calculation processes.
	 * 
	 * 
	 */
	private static class ReverseArrayIterator<T> implements Iterator<T> {
		/**
		 * My immutable array of object
		 */
		private final T[] myArray;

		/**
		 * Current index in the {@link #myArray}
		 */
		private int curr;

		/**
		 * Constructs an iterator for the array
		 * 
		 * @param objects
		 *            The array over which to iterate
		 * @param start
		 *            Starting index to start iterating to 0.
		 * @throws ArrayIndexOutOfBoundsException
		 *             if the starting index is not in range
		 */
		protected ReverseArrayIterator(T[] objects, int start) {
			// start must index the array; the queue passes queueIndex - 1, which is at least 0
			// there.
			if (start < 0 || start > objects.length - 1) {
				throw new ArrayIndexOutOfBoundsException("The start index is not in range");
			} else {
				myArray = objects;
				curr = start;
			}
		}

		/**
		 * Do we have anything next to be returned in the iteration
		 * 
		 * @see java.util.Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			// As check for null is not possible know if data in the array is really undefined or null element, keep check for the index in the bounds. So
			// once it rolls over, curr will be equal -1. Check for it.
			if (curr >= 0) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Get the next element in the iteration
		 * 
		 * @see java.util.Iterator#next()
		 * @exception NoSuchElementException
		 *                If the array has no more elements
		 */
		@Override
		public T next() {
			// See hasNext() method for more information.
			if (curr < 0) {
				throw new NoSuchElementException("No more elements in the array");
			}

			int index = curr;
			curr--;
			// Visits start, start - 1, ..., 0, so start + 1 elements in total.
			return myArray[index];
		}

		/**
		 * Not implemented and should never be used
		 * 
		 * @see java.util.Iterator#remove()
		 */
		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not supported");
		}
	}

	/**
	 * Basic callback to pull the information for max/min/av/eps methods on how to process each iteration element.
	 * 
	 * 
	 */
	protected static abstract class IterationCallback {
		/**
		 * Process information received for the iteration step event.
		 * 
		 * @param event
		 */
		public abstract void process(Event event);
	}

	/**
	 * Class implementation for processing calculation of maximum value for the event time.
	 * 
	 * 
	 */
	private static class MaximumDurationCallback extends IterationCallback {
		/**
		 * Starting at 0 means negative durations never become the maximum.
		 */
		private int maxDuration = 0;

		public MaximumDurationCallback() {
		}

		@Override
		public void process(Event event) {
			int duration = event.getDuration();
			if (duration > maxDuration) {
				maxDuration = duration;
			}
		}

		/**
		 * Returns 0 when no event was processed or every duration was negative.
		 */
		public int getResult() {
			return maxDuration;
		}
	}

	/**
	 * Class implementation for processing calculation of average value of event.
	 * 
	 * 
	 */
	private static class AverageDurationCallback extends IterationCallback {
		/**
		 * A long sum avoids overflow when up to 500 int durations are added.
		 */
		private long duration = 0;
		private int count = 0;

		public AverageDurationCallback() {
		}

		@Override
		public void process(Event event) {
			// Negative durations are added as they are and lower the average.
			duration += event.getDuration();
			count++;
		}

		public int getResult() {
			// No events in the window gives 0 instead of a division by zero.
			if (count == 0) {
				return 0;
			}
			// Integer division truncates: durations 1 and 2 average to 1.
			return (int) (duration / count);
		}
	}

	/**
	 * Class implementation for processing calculation of min value of event duration.
	 * 
	 * 
	 */
	private static class MinimumDurationCallback extends IterationCallback {
		/**
		 * Remains Integer.MAX_VALUE if process is never called; getResult then gives 0.
		 */
		private int minDuration = Integer.MAX_VALUE;

		public MinimumDurationCallback() {
		}

		@Override
		public void process(Event event) {
			int duration = event.getDuration();
			if (duration < minDuration) {
				minDuration = duration;
			}
		}

		public int getResult() {
			// An event lasting exactly Integer.MAX_VALUE ms is also reported as 0.
			return (minDuration == Integer.MAX_VALUE) ? 0 : minDuration;
		}
	}

	/**
	 * Calculate events per second by keeping track of the end time of the oldest processed event and the number of processed events. If the whole
	 * queue falls within the 30 seconds window, the rate is calculated from the time span of the queued events; otherwise the number of processed
	 * events is divided by 30.
	 * 
	 * 
	 */
	private static class EventsPerSecondCallback extends IterationCallback {
		/**
		 * now is fixed at construction, so getResult gives the same value however late it is
		 * called.
		 */
		private final long now;
		private int numberOfValidEvents;
		private long oldestEventTimestamp;

		public EventsPerSecondCallback() {
			this.now = System.currentTimeMillis();
			// Starting at now makes the span 0 when no event is processed.
			oldestEventTimestamp = this.now;
			numberOfValidEvents = 0;
		}

		@Override
		public void process(Event event) {
			// Events come newest first, so the last one processed is the oldest.
			oldestEventTimestamp = event.getEndTime();
			// Counts only events inside the window, never more than 500.
			numberOfValidEvents++;
		}

		public float getResult() {
			// The span is 0 when every processed event ended at now; the condition below then
			// falls back to dividing by 30.
			long queueTimeWindow = now - oldestEventTimestamp;
			// Only when all 500 queued events fall in the window is the actual span used. Example:
			// 500 events over 10000 ms give 499 * 1000 / 10000 = 49.9.
			if (numberOfValidEvents == QUEUE_SIZE && queueTimeWindow != 0) {
				// The whole queue falls within the window. Use the time span of the queued events, counting
				// one event less to calculate the event rate.
				return (float) (numberOfValidEvents - 1) * MILISECONDS_IN_SECOND / queueTimeWindow;
			} else {
				// simple math, number of events divide by number of seconds average.
				return numberOfValidEvents / (float) SECONDS_WINDOW;
			}
		}
	}

	/**
	 * Utility class to represent an event in this system. Contains information about start and end times of the event. Immutable object.
	 * 
	 */
	protected static class Event {
		/**
		 * Time when the event has started. Time in milliseconds.
		 */
		private final long startTime;

		/**
		 * Time when the event has ended. Time in milliseconds. No validation of start/end is performed.
		 */
		private final long endTime;

		/**
		 * Creates an event.
		 * 
		 * @param startTime
		 *            - time in milliseconds when this event started execution.
		 * @param endTime
		 *            - time in millisecond when this event has ended execution.
		 */
		public Event(long startTime, long endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		/**
		 * Get assigned start time for this event. Time is reflected in milliseconds.
		 * 
		 * @return start time margin of this event.
		 */
		public long getStartTime() {
			return startTime;
		}

		/**
		 * Get assigned end time for this event which represents time when this event has stopped execution or in other words completed. Time in
		 * milliseconds.
		 * 
		 * @return end time of this event.
		 */
		public long getEndTime() {
			return endTime;
		}

		/**
		 * Calculates duration of the event. NOTE - it does a simple subtraction of end and start times. No negative values handled here. Calculation
		 * happens in milliseconds, keep in milliseconds.
		 * 
		 * @return duration of the event in milliseconds.
		 */
		public int getDuration() {
			// The cast truncates to int, and an end before the start gives a negative duration.
			return (int) (endTime - startTime);
		}
	}
}
