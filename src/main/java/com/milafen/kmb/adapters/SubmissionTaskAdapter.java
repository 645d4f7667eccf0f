/*
 * Lists submission tasks with their name and a colored status, or a single progress row while
 * there are no tasks to show. Item count, view type and binding all follow the same rule. An empty
 * or null list yields one row of type 2, which becomes a progress row; otherwise each task gets a
 * row of type 1. The list is held in the public tasks field and read each time rows are counted or
 * bound.
 */
package com.milafen.kmb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.submission.SubmissionStatus;

import com.milafen.kmbapi.SubmissionJobManager.ISubmissionTask;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.List;

public final class SubmissionTaskAdapter extends RecyclerView.Adapter<SubmissionTaskAdapter.BaseViewHolder> {

    public final LayoutInflater inflater;
    public final Context context;
    /**
     * May be replaced from outside; RecyclerView only redraws rows after the adapter is notified
     * of a change.
     */
    public List<ISubmissionTask> tasks;

    public SubmissionTaskAdapter(Context context, ArrayList<ISubmissionTask> taskList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        tasks = taskList;
    }

    @Override
    public int getItemCount() {
        // Reports one row for a null or empty list so the progress placeholder has a place to
        // appear.
        if (tasks != null && tasks.size() > 0) {
            return tasks.size();
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof SubmissionViewHolder) {
            // Only type 1 rows reach here, and those exist only when the list has a non-null task
            // at this position.
            ISubmissionTask task = tasks.get(position);
            SubmissionViewHolder submissionHolder = ((SubmissionViewHolder) holder);
            submissionHolder.taskNameText.setText(task.getName());
            submissionHolder.statusText.setText(task.getStatus().label);
            // Success is green, failure red, and the three in-progress states black; any other
            // status keeps the color the recycled view already had.
            switch (task.getStatus()) {
                case SUCCESSFUL:
                    submissionHolder.statusText.setTextColor(context.getResources().getColor(R.color.kmb_submitting_green));
                    break;
                case FAILED:
                    submissionHolder.statusText.setTextColor(context.getResources().getColor(R.color.kmb_submitting_red));
                    break;
                case RETRYING:
                case PENDING:
                case SUBMITTING:
                    submissionHolder.statusText.setTextColor(context.getResources().getColor(R.color.black));
                    break;
                default:
                    break;
            }
        }
        if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder viewHolder;
        // Type 1 comes from getItemViewType for a real task; every other value, which in practice
        // is 2, builds a progress row.
        if (viewType == 1) {
            final View viewItem = inflater.inflate(R.layout.submission_task, parent, false);
            viewHolder = new SubmissionViewHolder(viewItem);
        } else {
            final View viewItemProgress = inflater.inflate(R.layout.progress_row, parent, false);
            viewHolder = new ProgressViewHolder(viewItemProgress);
        }
        return viewHolder;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final class SubmissionViewHolder extends BaseViewHolder {
        public final TextView taskNameText;
        public final TextView statusText;

        public SubmissionViewHolder(final View view) {
            super(view);
            taskNameText = (TextView) view.findViewById(R.id.submission_task_name);
            statusText = (TextView) view.findViewById(R.id.submission_status);
        }
    }

    public final class ProgressViewHolder extends BaseViewHolder {
        public final ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar_row);
            TextView progressText = (TextView) v.findViewById(R.id.progress_text);
            // The progress text is set once at creation because it never changes with the bound
            // position.
            progressText.setText(R.string.msgretreiving);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry inside a non-empty list also gets a progress row, for example tasks [a,
        // null] yields types 1 and 2.
        return tasks == null || tasks.isEmpty() || tasks.get(position) == null ? 2 : 1;
    }
}
