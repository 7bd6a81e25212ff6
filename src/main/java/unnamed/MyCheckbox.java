/*
 * Keeps the download option checkboxes consistent: ticking or clearing the embedded-images or
 * non-HTML-objects box enables or disables the options that depend on it. Both groups share the
 * save-types checkbox and text field, so each branch reads both states and disables those two only
 * when both boxes are cleared.
 */
package unnamed;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Event;

class
MyCheckbox
extends Checkbox
{

	public
	MyCheckbox(
		String			label,
		CheckboxGroup	group,
		boolean			state
	)
	{
		//--------------------------------------------------------------------//
		super(label,group,state);
	}

	public
	boolean
	action(
		Event	evt,
		Object	obj
	)
	{
		boolean	consumed_event;
		boolean	state_images;
		boolean	state_non_html;
		//--------------------------------------------------------------------//
		consumed_event = false;

		if	(evt.target == Main.sucker.checkbox_save_embedded_images)
		{
			state_images = Main.sucker.checkbox_save_embedded_images.getState();
			state_non_html = Main.sucker.checkbox_save_non_html_objects.getState();

			if	(state_images)
			{
				Main.sucker.checkbox_save_images_not_in_hierarchy.enable();
				Main.sucker.checkbox_save_remote_images.enable();
				Main.sucker.checkbox_consider_images_on_same_level_as_page.enable();
				Main.sucker.checkbox_save_types.enable();
				Main.sucker.textfield_save_types.enable();
			}
			else
			{
				Main.sucker.checkbox_save_images_not_in_hierarchy.disable();
				Main.sucker.checkbox_save_remote_images.disable();
				Main.sucker.checkbox_consider_images_on_same_level_as_page.disable();
				// Example: clearing images while non-HTML objects is still ticked leaves the
				// save-types controls enabled.
				if	(state_non_html == false)
				{
					Main.sucker.checkbox_save_types.disable();
					Main.sucker.textfield_save_types.disable();
				}
			}
			consumed_event = true;
		}
		else if	(evt.target == Main.sucker.checkbox_save_non_html_objects)
		{
			state_images = Main.sucker.checkbox_save_embedded_images.getState();
			state_non_html = Main.sucker.checkbox_save_non_html_objects.getState();

			if	(state_non_html)
			{
				Main.sucker.checkbox_save_non_html_objects_not_in_hierarchy.enable();
				Main.sucker.checkbox_save_remote_non_html_objects.enable();
				Main.sucker.checkbox_save_types.enable();
				Main.sucker.textfield_save_types.enable();
			}
			else
			{
				Main.sucker.checkbox_save_non_html_objects_not_in_hierarchy.disable();
				Main.sucker.checkbox_save_remote_non_html_objects.disable();
				if	(state_images == false)
				{
					Main.sucker.checkbox_save_types.disable();
					Main.sucker.textfield_save_types.disable();
				}
			}
			consumed_event = true;
		}

		// Events from any other checkbox return false and are not passed on to super.action.
		return(consumed_event);
	}

}
