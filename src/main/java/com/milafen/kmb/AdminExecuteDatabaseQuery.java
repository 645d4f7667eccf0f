/*
 * Inflates the admin query layout and checks that its button, SQL input and title views exist. It
 * then wraps the root, button and input in a ButtonInputViews, installs the layout, and sends
 * button clicks to a MultiActionViewClickListener with action 0. If any lookup fails, it throws an
 * exception naming the view that was missing, and it sets no controller.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import viewholders.ButtonInputViews;

/**
 * Activity to submit a query to execute against the device storage (Admin functionality)
 */
public class AdminExecuteDatabaseQuery extends BaseActivity
{
    public static final int NO_STATE = 0;
    
    public ButtonInputViews binding;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(com.milafen.kmbui.R.layout.admin_execute_database_query, null, false);
        // Id of the view being looked up, reported if it is missing
        int id = com.milafen.kmbui.R.id.btnAdminExecuteKmbDatabaseQuery;
        // Each lookup is nested inside the previous one and id is reassigned first, so on failure
        // id names the first missing view; for example, a missing editTextSqlQuery leaves id at
        // that view, and the message reports its resource name.
        Button button = (Button) ViewUtils.findChildViewById(id, view);
        if (button != null)
        {
            id = com.milafen.kmbui.R.id.editTextSqlQuery;
            EditText input = (EditText) ViewUtils.findChildViewById(id, view);
            if (input != null)
            {
                id = com.milafen.kmbui.R.id.tvTitle;
                // The title view is only checked for presence; it is not kept in the binding.
                if ((TextView) ViewUtils.findChildViewById(id, view) != null)
                {
                    // Casting the inflated root assumes the layout's top element is a
                    // ConstraintLayout.
                    ConstraintLayout root = (ConstraintLayout) view;
                    binding = new ButtonInputViews(root, button, input);
                    setContentView(root);

                    // Move cursor to last position
                    binding.input.setSelection(binding.input.getText().length());

                    binding.button.setOnClickListener(new MultiActionViewClickListener(this, 0));
                    return;
                }
            }
        }
        // Reached only when one of the three lookups returned null; getResourceName turns the
        // numeric id into a readable name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void initController()
    {
        // No controller
    }    
}
