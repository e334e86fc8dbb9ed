// Stand-in of the host platform: the data of an open form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

	void setValue(String key, Object value);

	DynamicObject getDataEntity();
}
