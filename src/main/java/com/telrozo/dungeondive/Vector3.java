/*
 * Mutable 3D vector; lookAt in Matrix4 builds its camera axes with it.
 */
package com.telrozo.dungeondive;

class Vector3
{
	float x, y, z;

	Vector3()
	{
		x = 0;
		y = 0;
		z = 0;
	}

	Vector3( float p_x, float p_y, float p_z )
	{
		x = p_x;
		y = p_y;
		z = p_z;
	}

	//#########################################################
	// ベクタを単位ベクタにする
	//#########################################################
	void normalize()
	{
		float length = (float)Math.sqrt( x * x + y * y + z * z );
		// A zero-length vector stays zero instead of being divided by 0.
		if ( length == 0.0f )
		{
			x = 0;
			y = 0;
			z = 0;
		}
		else
		{
			x = x / length;
			y = y / length;
			z = z / length;
		}
	}

	//#########################################################
	// 外積を計算する
	//#########################################################
	void cross( Vector3 p_a, Vector3 p_b )
	{
		// x is written before y and z are computed, so neither argument may be this object.
		x = p_a.y * p_b.z - p_a.z * p_b.y;
		y = p_a.z * p_b.x - p_a.x * p_b.z;
		z = p_a.x * p_b.y - p_a.y * p_b.x;
	}
}
