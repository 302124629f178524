// Stand-in for the outside module ln.base_data: what formatting data for one language needs.
package ln.base_data.locale;

import ln.base_data.locale.dict.Dictionary;

public interface DataFormatContext {
	Dictionary getDictionary();
}
