package pagewidget;

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import java.util.List;

/**
 * A screen that shows a list of snippets and tells which ones it has loaded.
 */
public interface SnippetListProvider {

    List<OoiSnippet> getSnippets();
}
