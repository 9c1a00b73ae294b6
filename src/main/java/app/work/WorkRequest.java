package app.work;

import android.os.Build;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.impl.model.WorkSpec;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Base class for specifying parameters for work.
 */
public abstract class WorkRequest {
    public UUID id;
    public WorkSpec workSpec;
    public Set<String> tags;

    /**
     * The fields keep the references passed in; nothing is copied here.
     */
    public WorkRequest(UUID id, WorkSpec workSpec, Set<String> tags) {
        this.id = id;
        this.workSpec = workSpec;
        this.tags = tags;
    }

    /**
     * Gets the id of this work request.
     *
     * @return The id of this work request as a string
     */
    public String getId() {
        return id.toString();
    }

    /**
     * Gets the tags associated with this work request.
     */
    public Set<String> getTags() {
        return tags;
    }

    /**
     * Gets the {@link WorkSpec}.
     *
     * @return The work specification for this work request
     */
    public WorkSpec getWorkSpec() {
        return workSpec;
    }

    /**
     * A builder for {@link WorkRequest} objects.
     *
     * @param <B> The Builder type for the builder to return in chained calls
     * @param <W> The type of {@link WorkRequest} to create
     */
    public abstract static class Builder<B extends WorkRequest.Builder<?, ?>, W extends WorkRequest> {
        public boolean backoffSet = false;
        public UUID id;
        public WorkSpec workSpec;

        public Set<String> tags = new HashSet<>();

        /**
         * Each builder starts with a random id and a spec keyed by that id's string, and tags the
         * work with the worker class name so it can be queried by class.
         */
        public Builder(Class<? extends ListenableWorker> workerClass) {
            id = UUID.randomUUID();
            workSpec = new WorkSpec(id.toString(), workerClass.getName());
            addTag(workerClass.getName());
        }

        /**
         * Set the {@link Constraints} for this @{link WorkerRequest}.
         *
         * @param constraints The constraints defined for a {@link WorkerRequest}
         * @return The current {@link Builder}
         */
        public final B setConstraints(Constraints constraints) {
            workSpec.constraints = constraints;
            return getThis();
        }

        /**
         * Stores the value in the spec's input field and returns the builder for chaining.
         */
        public final B setInputData(Data value) {
            workSpec.input = value;
            return getThis();
        }

        /**
         * Adds a "tag" to this work request.
         *
         * @param tag A tag for identifying the work in queries and in
         *            {@link WorkManager}
         * @return The current {@link Builder}
         */
        public final B addTag(String tag) {
            tags.add(tag);
            return getThis();
        }

        /**
         * Builds a {@link WorkRequest} based on this {@link Builder}.
         *
         * @return A {@link WorkRequest} based on this {@link Builder}
         */
        public final W build() {
            // The subclass builds the request before the checks below, so an invalid combination
            // still throws and that request is never returned.
            W returnValue = buildInternal();

            Constraints constraints = workSpec.constraints;
            // hasContentUriTriggers() counts only from API N and requiresDeviceIdle() only from API M; on older versions those
            // constraints are treated as absent.
            boolean hasUnsupportedConstraint = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && constraints.hasContentUriTriggers())
                    || constraints.requiresBatteryNotLow()
                    || constraints.requiresCharging()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && constraints.requiresDeviceIdle());

            // Check for invalid combinations of configuration.
            if (workSpec.expedited) {
                // When the spec's expedited flag is set, any of the four constraints above rejects the
                // build.
                if (hasUnsupportedConstraint) {
                    throw new IllegalArgumentException(
                            "Expedited jobs only support network and storage constraints");
                }

                // Any positive initialDelay rejects the build; zero is allowed.
                if (workSpec.initialDelay > 0L) {
                    throw new IllegalArgumentException("Expedited jobs cannot be delayed");
                }
            }

            // The next build starts with a fresh id and a copy of the spec.
            id = UUID.randomUUID();
            // A new spec object with a new id means later setter calls on this builder write to
            // that object. The tags set is not replaced, so its tags carry into the next build.
            workSpec = new WorkSpec(workSpec);
            workSpec.id = id.toString();

            return returnValue;
        }

        /**
         * Subclasses return themselves so chained calls keep the concrete builder type B.
         */
        public abstract B getThis();

        public abstract W buildInternal();
    }
}
