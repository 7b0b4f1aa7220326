// Stand-in for ChatKit's input bar (com.stfalcon.chatkit.messages.MessageInput): a text field and
// a send button built in code; an accepted submit clears the field.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    private final EditText input;
    private InputListener inputListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Enviar");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like ChatKit's send button, nothing is submitted while the field is empty.
                if (input.length() > 0 && inputListener != null && inputListener.onSubmit(input.getText())) {
                    input.setText("");
                }
            }
        });
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface InputListener {

        boolean onSubmit(CharSequence input);
    }
}
