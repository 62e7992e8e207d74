/*
 * Empty interface that stop activities implement on top of IBrateriaActivity.
 */
package com.aldenor.orpheodroidui.stop

import com.aldenor.orpheodroidui.navigation.IBrateriaActivity

interface IStopActivity : IBrateriaActivity {
}
