/*
 * Groups scene models into a tree, each group holding its children as a singly linked list through
 * next. Rendering, transform updates, ticking and text dumps all recurse down that list.
 * updateTransform builds each child's world matrix from the parent's, then sets the group's bounds
 * from its own position and its children's bounds, so render can skip a whole subtree with one
 * camera test.
 */
package unnamed;

public class NodeGroup extends Model
{
	public Model firstChild = null;

	public NodeGroup()
	{
	}

	/**
	 * The copy is deep, but because addChild prepends, children A, B, C come out as C', B', A'.
	 */
	public NodeGroup(NodeGroup var_1)
	{
		super(var_1);

		for(Model var_2 = var_1.firstChild; var_2 != null; var_2 = var_2.next)
		{
			this.addChild(var_2.copy());
		}

	}

	public final Model copy()
	{
		return new NodeGroup(this);
	}

	/**
	 * Prepends in constant time and sets the parent link that updateTransform reads; null is
	 * ignored.
	 */
	public final void addChild(Model var_1)
	{
		if(var_1 != null)
		{
			var_1.parent = this;
			var_1.next = this.firstChild;
			this.firstChild = var_1;
		}

	}

	public final void render(Camera var_1, Scene3 var_2)
	{
		if(this.enabled)
		{
			byte var_3;
			// On result 1 each child makes its own camera test; on 2 every child is drawn through
			// renderAll with no further tests; any other result draws nothing.
			switch(var_3 = var_1.classify(this.bounds))
			{
			case 1:
				for(Model var_4 = this.firstChild; var_4 != null; var_4 = var_4.next)
				{
					var_4.render(var_1, var_2);
				}
				break;
			case 2:
				for(Model var_5 = this.firstChild; var_5 != null; var_5 = var_5.next)
				{
					var_5.renderAll(var_1, var_2);
				}
			}
		}

	}

	public final void renderAll(Camera var_1, Scene3 var_2)
	{
		if(this.enabled)
		{
			for(Model var_3 = this.firstChild; var_3 != null; var_3 = var_3.next)
			{
				var_3.renderAll(var_1, var_2);
			}
		}

	}

	public void updateTransform(boolean var_1)
	{
		// A forced update or a set childrenDirty recomputes the world matrix and forces every
		// child to recompute too; a group that is only dirty keeps its matrix but still updates
		// its children and bounds.
		if(this.dirty || var_1)
		{
			if(this.childrenDirty || var_1)
			{
				if(this.parent != null)
				{
					this.worldTransform = this.parent.worldTransform.multiply(this.localTransform, this.worldTransform);
				}
				else
				{
					this.worldTransform.set(this.localTransform);
				}
			}

			for(Model var_2 = this.firstChild; var_2 != null; var_2 = var_2.next)
			{
				var_2.updateTransform(this.childrenDirty || var_1);
			}

			// The bounds start at the group's world position with radius 0 and are then given each
			// child's bounds in turn, so children must be updated first.
			this.bounds.set(this.worldTransform.translateX, this.worldTransform.translateY, this.worldTransform.translateZ, 0);

			for(Model var_3 = this.firstChild; var_3 != null; var_3 = var_3.next)
			{
				this.bounds.set(var_3.bounds);
			}

			this.dirty = false;
			this.childrenDirty = false;
		}

	}

	/**
	 * Appends one line per node, indented two spaces per level of depth, with bounds position and
	 * radius, then recurses one level deeper.
	 */
	public final String describe(String var_1, int var_2)
	{
		for(int var_3 = 0; var_3 < var_2; ++var_3)
		{
			var_1 = var_1 + "  ";
		}

		var_1 = var_1 + " |\t" + this.bounds.position.x + "\t\t" + this.bounds.position.y + "\t\t" + this.bounds.position.z + "\t\t" + this.bounds.radius + "\n";
		++var_2;

		for(Model var_4 = this.firstChild; var_4 != null; var_4 = var_4.next)
		{
			var_1 = var_4.describe(var_1, var_2);
		}

		return var_1;
	}

	public final void tick(int var_1)
	{
		for(Model var_2 = this.firstChild; var_2 != null; var_2 = var_2.next)
		{
			var_2.tick(var_1);
		}

	}
}
