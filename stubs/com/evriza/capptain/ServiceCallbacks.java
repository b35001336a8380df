// Stand-in for the Capptain SDK's service callbacks (no registry serves that SDK): the refresh
// requests Capptain's servers make to the service.
package com.evriza.capptain;

public interface ServiceCallbacks {

	void refreshBinders();

	void refreshBinder(String binderId);
}
