/*
 * Base for calls whose reply carries just a boolean "result", so subclasses supply only CreateUri.
 * Other keys are skipped, a missing "result" leaves OnlyResultInfo untouched, and a non-boolean
 * value makes nextBoolean throw.
 */
package com.ixraren.qudian.data.video;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;

import java.io.IOException;

public abstract class OnlyResultFactoryBase extends
		HttpFactoryBase<OnlyResultInfo> {

	@Override
	protected OnlyResultInfo AnalysisData(JsonReader reader) throws IOException {
		OnlyResultInfo info = new OnlyResultInfo();
		reader.beginObject();
		while (reader.hasNext()) {
			if (reader.nextName().equals("result")) {
				info.setResult(reader.nextBoolean());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return info;
	}

}
