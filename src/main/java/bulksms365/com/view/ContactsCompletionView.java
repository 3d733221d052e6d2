package bulksms365.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.dtos.Person;

import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Recipient input of CampaignNewActivity: each chosen contact or group is shown as a token chip
 * with its name. Typed text that is not picked from the suggestions becomes a Person whose name
 * and number are both that text.
 */
public class ContactsCompletionView extends TokenCompleteTextView<Person> {

    public ContactsCompletionView(Context context) {
        super(context);
        setTokenizer(new ChipTokenizer());
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new ChipTokenizer());
    }

    /**
     * Ends a chip's own text with a comma and no space, so a chip's text is commas only and
     * CampaignNewActivity's comma stripping leaves just the typed text that is not a chip.
     */
    private static class ChipTokenizer extends CommaTokenizer {
        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text + ",";
        }
    }

    @Override
    protected View getViewForObject(Person person) {
        View chip = LayoutInflater.from(getContext()).inflate(R.layout.person_layout, (ViewGroup) getParent(), false);
        ((TextView) chip.findViewById(R.id.name)).setText(person.getName());
        // The chip shows the name only; the number row of the suggestion layout is hidden.
        chip.findViewById(R.id.email).setVisibility(View.GONE);
        return chip;
    }

    @Override
    protected Person defaultObject(String completionText) {
        return new Person(completionText, completionText);
    }
}
