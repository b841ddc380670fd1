/*
 * Remembers the text last set in code and reports whether the user has since typed different,
 * non-empty text.
 */
package com.zallador.ino.sxs.sxjwizard;

public class ChTextField extends WizTextField
{
    String oldText = "";

    public void setText(String newString)
    {
        oldText = newString;
        super.setText(newString);
    }

    public boolean hasChanged()
    {
        if(getText().length() == 0)
        {
            return false;
        }
        else return !getText().equals(oldText);
    }
}
