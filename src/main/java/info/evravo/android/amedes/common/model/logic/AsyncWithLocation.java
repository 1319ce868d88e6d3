/*
 * Adapts Async to tasks that take the shared entity Location: the Android Location input is
 * reduced to its latitude and longitude before the task runs.
 */
package info.evravo.android.amedes.common.model.logic;

import android.location.Location;

import info.evravo.android.chocochip.model.logic.Async;

public class AsyncWithLocation<R, T extends Throwable> extends Async<Location, R, T> {
	public AsyncWithLocation(ThrowableFunction<info.evravo.amedes.common.model.entity.Location, R, T> task, Consumer<R> consumer, Consumer<T> errorConsumer) {
		super(location -> {
			return task.accept(new info.evravo.amedes.common.model.entity.Location(location.getLatitude(), location.getLongitude()));
		}, consumer, errorConsumer);
	}
}
