package com.aldenor.orpheodroidui.scenarios;

/**
 * Keys of TourML properties read by the scenario screens. POI_SCORE and POI_BAG_TYPE match the
 * literals ScenarioManager reads, so renaming one side alone breaks the lookup.
 */
public interface ScenarioProperties {
	String POI_SCORE = "poi_score";

	String POI_BAG_TYPE = "poi_bag_type";

	String SCORE_UNIT = "score_unit";

	String SCORE_UNIT_PLURAL = "score_unit_plural";

	String SCORE_LABEL = "score_label";

	String SCORE_BAG = "score_bag";

	String SCORE_DESCRIPTION = "score_description";

	/**
	 * Image Guid of image displayed above the score
	 */
	String SCORE_IMAGE = "score_image";

	/**
	 * Label of the button used to restart the tour
	 */
	String SCORE_RESTART = "score_restart";

	/**
	 * Background color of the button used to restart the tour
	 */
	String SCORE_BTN_BG_COLOR = "score_btn_bg_color";

	/**
	 * Font color of the button used to restart the tour
	 */
	String SCORE_BTN_TEXT_COLOR = "score_btn_text_color";


	String PROP_DISABLED_BG_COLOR = "list_item_disabled_bg_color";

	String PROP_DISABLED_TEXT_COLOR = "list_item_disabled_text_color";


	String BAG_EMPTY = "bag_empty";

	String BAG_DESCRIPTION = "bag_description";

	String BAG_OBJECTS_SECTION = "bag_objects_section";

	String BAG_INDICES_SECTION = "bag_indices_section";
}
